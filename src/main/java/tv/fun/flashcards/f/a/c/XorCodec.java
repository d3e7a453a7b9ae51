/*
 * Reverses a two-layer encoding: it Base64-decodes the text, XORs each character with the key
 * repeated cyclically, then Base64-decodes the result; any exception yields null.
 */
package tv.fun.flashcards.f.a.c;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/***************************************************************************
 *  功能描述:异或解码
 **************************************************************************/

public class XorCodec {
   public static String xorDecode(StringBuffer sbBase64, String focuskey) {
       try {
           byte[] data = Base64.decode(sbBase64.toString(), Base64.DEFAULT);
           StringBuffer sbBuf = new StringBuffer(new String(data));
           int i = 0, focuskeyLen = focuskey.length();
           for (int j, len = sbBuf.length(); i < len; i++) {
               // The key repeats over the buffer; for example, with a 3-character key, index 4
               // uses key character 1.
               j = i % focuskeyLen;
               char bufC = sbBuf.charAt(i);
               char keyC = focuskey.charAt(j);
               sbBuf.setCharAt(i, (char) (bufC ^ keyC));
           }
           data = Base64.decode(sbBuf.toString(), Base64.DEFAULT);
           return new String(data);
       } catch (Exception e) {
           ThrowableExtension.printStackTrace(e);
           return null;
       }
   }
}
