// Stand-in for the AMap navigation SDK (com.amap.api.navi), which is not served: called members only.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

/**
 * Only stores the route points, type and options; no code here reads them.
 */
public class AmapNaviParams {
    private final Poi start;
    private final List<Poi> ways;
    private final Poi end;
    private final AmapNaviType naviType;
    private boolean useInnerVoice;
    private boolean showExitNaviDialog = true;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType) {
        this.start = start;
        this.ways = ways;
        this.end = end;
        this.naviType = naviType;
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
    }

    public void setShowExitNaviDialog(boolean showExitNaviDialog) {
        this.showExitNaviDialog = showExitNaviDialog;
    }
}
