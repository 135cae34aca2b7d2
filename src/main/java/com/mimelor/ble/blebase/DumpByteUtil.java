/*
 * Formats byte arrays as text for logs and parses hex text back into bytes. arrayToHexString gives
 * a one-line bracketed list, and dumpByteArray gives a multi-line dump with a position label, the
 * hex bytes and a printable-character column. hexStringToByte turns pairs of hex digits into
 * bytes. The methods keep no state and do not call each other, except the parser's use of toByte.
 */
package com.mimelor.ble.blebase;

import android.text.TextUtils;

/**
 * There are functions for dumping byte array
 *
 */
public class DumpByteUtil
{

    /**
     * Gives a single line, so {0x0A, 0xFF} becomes "[ 0A FF ]"; null and empty arrays both give
     * "[None]". %02X prints a negative byte as its unsigned two-digit value.
     */
    public static String arrayToHexString(byte[] array){

        if(array != null && array.length > 0){
            
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[ ");

            for(int i=0;i<array.length;i++){
                stringBuffer.append(String.format("%02X",array[i]));
                stringBuffer.append(" ");
            }
            stringBuffer.append("]");

            return stringBuffer.toString();
        }else{
            return "[None]";
        }


    }

    /**
     * Lines hold 16 bytes, with an extra space before every fourth byte, followed by the printable
     * characters and '.' for the rest; null becomes empty and a negative length becomes zero.
     */
    public static String dumpByteArray(byte[] buffer, int offset, int length)
    {
        StringBuilder hex = new StringBuilder();
        StringBuilder ascii = new StringBuilder();

        if( buffer == null )
            buffer = new byte[0];

        if( length < 0 )
            length = 0;

        int start;
        if( offset < 0 )
            start = 0;
        else
            start = offset;

        // An offset past the end moves to the last byte: with 10 bytes and offset 12, start is 9.
        if( start >= buffer.length && buffer.length > 0 )
            start = buffer.length - 1;

        // Shortens the range to the buffer end: 10 bytes, start 8, length 5 gives length 2.
        if( start+length > buffer.length )
        {
            if( buffer.length-start < 0 )
                length = 0;
            else
                length = buffer.length - start;
        }

        int pktCount = offset; // position shown in the dump, counted from the given offset

        for( int idx = start; idx < start + length; idx++ )
        {
            if( pktCount % 16 == 0 )
            {
                // Print last line info and Prepare new line.
                if( pktCount > 0 )
                {
                    // Display the byte information.
                    hex.append("     " + ascii.toString());
                    // The finished line's character column is written first; then a newline and
                    // the new label begin the next line.
                    hex.append(String.format("\n%1$04x ", pktCount));
                    ascii.setLength(0);
                }

                // print packet number at start of new line
                else
                    hex.append(String.format("%1$04x ", pktCount));
            }

            // print space between 4-bytes
            if( pktCount % 4 == 0 )
                hex.append(String.format("%1$s", " "));

            // print the current byte
            hex.append(String.format("%1$x", (buffer[idx] & 0xF0) >> 4));
            // The high nibble is masked before shifting, so a negative byte such as 0xF3 prints
            // "f" then "3", not a sign-extended value.
            hex.append(String.format("%1$x", buffer[idx] & 0xF));

            // display the byte information
            if( TextUtils.isGraphic((char)buffer[idx]) || buffer[idx] == ' ')
                ascii.append((char)buffer[idx]);

            else
                ascii.append('.');

            pktCount++;
        }

        // Attach the last line into 16-bytes unit
        if( ascii.length() > 0 )
            hex.append("     " + ascii.toString());


        return hex.toString();
    }

    /**
     * Reads two characters per byte, so "0aFF" gives {0x0A, 0xFF}; a trailing odd character is
     * ignored.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        // Upper-casing lets lowercase digits match in toByte.
        char[] achar = hex.toUpperCase().toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // The index in the digit string is the digit's value; any other character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
