/*
 * Receives AMap navigation callbacks through one shared instance and forwards three kinds of
 * events toward the connected device. Turn updates go to AmapNavInfoBleSendUtil.sendTurnInfo.
 * Fixed camera lists and interval speed-check cameras go to AmapNavInfoBleSendUtil.sendCameraInfo.
 * The start of navigation resets the periodic sender in NavInfoSendUtil. Callers get the object
 * from getInstance and register it with the navigation engine, so every registration uses the same
 * object. Most other callbacks have empty bodies, and cameraTypeToCNString turns camera type codes
 * into Chinese labels for the text built while handling camera updates.
 */
package com.mimelor.hudnav.nav;

import android.graphics.Bitmap;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.blankj.utilcode.util.LogUtils;

public class AmapNavListenHandler implements AMapNaviListener {
    private static final String TAG=AmapNavListenHandler.class.getSimpleName();

    /**
     * Single shared instance, created lazily by getInstance; the constructor is private, so this
     * field is the only way to obtain one.
     */
    private static AmapNavListenHandler amapNavListenHandler;
    /**
     * Creates the instance on the first call and returns that same object afterwards, so adding it
     * as a listener and later removing it refer to one object.
     */
    public static AmapNavListenHandler getInstance(){
        if(amapNavListenHandler==null){
            amapNavListenHandler=new AmapNavListenHandler();
        }
        return amapNavListenHandler;
    }

    private AmapNavListenHandler(){

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onStartNavi(int i) {
        // Starting a navigation session clears the previous session's stored requests and stops
        // its one-second send loop, so data from the old route is not resent.
        NavInfoSendUtil.stopAndClearStatus();
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }


    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        // Throws on a null array because of the length read; an empty array still reaches
        // sendCameraInfo as an empty array.
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("摄像头数量:"+aMapNaviCameraInfos.length);
        // Builds one text block per camera, indexed from 0, with distance, the type label from
        // cameraTypeToCNString and the speed limit.
        for(int i=0;i<aMapNaviCameraInfos.length;i++){
            AMapNaviCameraInfo cameraInfo = aMapNaviCameraInfos[i];
            stringBuilder.append("\n摄像头信息"+i+":");
            stringBuilder.append("\n距离:"+cameraInfo.getCameraDistance());
            stringBuilder.append("\n摄像头类型:"+cameraTypeToCNString(cameraInfo.getCameraType()));
            stringBuilder.append("\n摄像头限速:"+cameraInfo.getCameraSpeed());
            stringBuilder.append("\n");
        }
        // The whole array is what is passed on, not the text built above.
        AmapNavInfoBleSendUtil.sendCameraInfo(aMapNaviCameraInfos);
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("区间测速信息:\n");

        switch (i){
            case 0:
                stringBuilder.append("区间测速未知状态");
                aMapNaviCameraInfo1=null;
                break;
            case 1:
                stringBuilder.append("准备进入区间测速");
                aMapNaviCameraInfo1=aMapNaviCameraInfo;
                // On entering, only the first camera is sent, wrapped in a one-element array.
                AmapNavInfoBleSendUtil.sendCameraInfo(new AMapNaviCameraInfo[]{aMapNaviCameraInfo});
                break;
            case 2:
                stringBuilder.append("在区间测速中");

                // Inside the section the second camera argument is sent; if the engine passes null
                // here, the array holds a null element.
                AmapNavInfoBleSendUtil.sendCameraInfo(new AMapNaviCameraInfo[]{aMapNaviCameraInfo1});
                break;
            case 3:
                stringBuilder.append("离开区间测速");
                aMapNaviCameraInfo1=null;
                break;
            default:
                aMapNaviCameraInfo1=null;
                break;
        }

        // Only states 1 and 2 can reach here with a camera; for example, state 3 clears it first,
        // so no detail lines are added.
        if(aMapNaviCameraInfo1 !=null){
            stringBuilder.append("\n距离:"+ aMapNaviCameraInfo1.getCameraDistance());
            stringBuilder.append("\n摄像头类型:"+cameraTypeToCNString(aMapNaviCameraInfo1.getCameraType()));
            stringBuilder.append("\n摄像头限速:"+ aMapNaviCameraInfo1.getCameraSpeed());
            stringBuilder.append("\n");
        }

        // The average speed is read from the first camera argument in every state, so that
        // argument must not be null.
        stringBuilder.append("\n平均速度:"+aMapNaviCameraInfo.getAverageSpeed());
    }

    /**
     * Maps codes 0 to 6, 8 and 9 to fixed labels; any other code, for example 7, falls to the
     * default and returns the unknown-type label with 7 appended.
     */
    public static String cameraTypeToCNString(int camType){
        switch (camType){
            case 0:
                return "测速摄像";
            case 1:
                return "监控摄像";
            case 2:
                return "闯红灯拍照";
            case 3:
                return "违章拍照";
            case 4:
                return "公交专用道摄像头";
            case 5:
                return "应急车道拍照";
            case 6:
                return "非机动车道(暂未使用)";
            case 8:
                return "区间测速起始";
            case 9:
                return "区间测速解除";
            default:
                return "未知类型:"+camType;
        }
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        Bitmap pic = aMapNaviCross.getBitmap(); //路口放大图

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        // 更新自车位置上头部的转向信息
        int iconType = naviinfo.getIconType();//转向类型,具体查看文档
        Bitmap iconBitmap = naviinfo.getIconBitmap();// 转方向图标
        int curStepRetainDistance = naviinfo.getCurStepRetainDistance();//距离转向点距离
        int curStepRetainTime = naviinfo.getCurStepRetainTime();//距离转向点时间
        String curRoadName = naviinfo.getCurrentRoadName();//当前道路名称
        String nextRoadName = naviinfo.getNextRoadName();//下一道路名称
        int currentSpeed = naviinfo.getCurrentSpeed();//当前车速
        int pathRetainDistance = naviinfo.getPathRetainDistance();//路径剩余距离
        int pathRetainTime = naviinfo.getPathRetainTime();//路径剩余时间
        // The fields read above are used only for this verbose log, while the whole NaviInfo
        // object is passed on below.
        LogUtils.vTag(TAG, "导航信息:\n" +
                "转向类型:"+iconType+"\n" +
                "转向图标:"+iconBitmap+"\n" +
                "距离转向距离:"+curStepRetainDistance+"\n" +
                "距离转向时间:"+curStepRetainTime+"\n" +
                "当前道路名称:"+curRoadName+"\n" +
                "下一道路名称:"+nextRoadName+"\n" +
                "当前车速:"+currentSpeed+"\n" +
                "剩余距离:"+pathRetainDistance+"\n" +
                "剩余时间:"+pathRetainTime);
        // Called on each engine update, after logging.
        AmapNavInfoBleSendUtil.sendTurnInfo(naviinfo);
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int type, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onInitNaviSuccess() {

    }
}
