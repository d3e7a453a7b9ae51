/*
 * Renders text as a QR code bitmap with ZXing, optionally with a logo drawn over its centre.
 * createQrCode encodes the content at the requested size, then uses addQuietZone to crop the
 * matrix to its dark area and add a margin sized from paddingWidth. It shrinks the logo with
 * scaleToFit, paints the pixels one by one and scales the result back toward the requested size.
 * Any exception is printed, and the method then returns null.
 */
package tv.fun.flashcards.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class QrCodeGenerator {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    public static Bitmap createQrCode(
            String content, // 二维码的内容
            Bitmap logo,    // 二维码中间的logo图标, may be null
            int imgWidth,
            int imgHeight,
            int paddingWidth) {
        try {
            // Null or empty content returns null before any encoding is done.
            if(content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            //生成二维矩阵, 编码时指定大小.
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hst);

            int[] rec = matrix.getEnclosingRectangle();
            // The padding is converted from output pixels to matrix units with integer arithmetic,
            // so paddingWidth 15, imgWidth 300 and a dark area 261 high give 15*261/270 = 14. If
            // imgWidth equals twice paddingWidth, the division throws and the method returns null.
            int margin = (int) paddingWidth * rec[3] / (imgWidth - 2*paddingWidth);
            Log.i("UriTo2D", "margin:" + margin + ",border:" + paddingWidth + ",rec[3]:" + rec[3]);
            matrix = addQuietZone(matrix, margin);

            //二维矩阵转为一维像素数组,准备画到画布上
            int matWidth = rec[3] + margin*2 , matHeight = rec[2] + margin*2;
            //获取居中logo的宽高
            Bitmap resize_logo = scaleToFit(logo, matWidth, matHeight);
            // left and top stay 0 when there is no logo, so the logo test below short-circuits
            // before resize_logo is touched.
            int left = 0, top = 0;
            if(resize_logo != null) {
                left = (matWidth - resize_logo.getWidth()) / 2;
                top = (matHeight - resize_logo.getHeight()) / 2;
            }

            int[] pixels = new int[matWidth * matHeight];
            for (int y = 0; y < matHeight; y++) {
                for (int x = 0; x < matWidth; x++) {
                    // Inside the centred logo area the logo pixel is used; only fully transparent
                    // pixels, exactly 0x00000000, fall back to the QR module colour.
                    if(left != 0 && top != 0 && x >= left && x < left + resize_logo.getWidth()
                            && y >= top && y < top + resize_logo.getHeight()) {
                        int color = resize_logo.getPixel(x - left, y - top);
                        if(color == 0x00000000) {//遇到透明像素
                            if (matrix.get(x, y)) {//看二维矩阵
                                color = BLACK;
                            } else {
                                color = WHITE;
                            }
                        }
                        pixels[y * matWidth + x] = color;
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * matWidth + x] = BLACK;
                        } else {
                            pixels[y * matWidth + x] = WHITE;
                        }
                    }
                }
            }

            //生成画布,将像素数组赋予画布
            Bitmap bitmap = Bitmap.createBitmap(matWidth, matHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matWidth, 0, 0, matWidth, matHeight);
            //图片缩放处理
            float scaleWidth = (float)imgWidth / matWidth;
            float scaleHeight = (float)imgWidth / matHeight;
            Log.i("UriTo2D", "scaleWidth:" + scaleWidth + ",scaleHeight:" + scaleHeight);
            Matrix matrix5 = new Matrix();
            // With the numbers above, the 289-pixel matrix is scaled by 300/289, about 1.04, back
            // to roughly the requested width.
            matrix5.postScale(scaleWidth, scaleHeight);
            Bitmap d = Bitmap.createBitmap(bitmap, 0, 0, matWidth, matHeight, matrix5, true);

            if (bitmap != null) {
                bitmap.recycle();
            }
            return d;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * 添加二维码四周的留白
     * @param margin 留白
     */
    private static BitMatrix addQuietZone(BitMatrix bitmatrix, int margin) {
        // The dark enclosing rectangle is copied into a new matrix with margin blank modules on
        // every side, so a 261-wide area with margin 14 becomes 289 modules.
        int width = margin * 2;
        int[] rectangle = bitmatrix.getEnclosingRectangle();
        int resWidth = rectangle[2] + width;
        int resHeight = rectangle[3] + width;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) {
            for (int j = margin; j < resHeight - margin; j++) {
                // Source coordinates are shifted by the rectangle's left and top, so the copy
                // starts at the first dark module.
                if (bitmatrix.get(i - margin + rectangle[0], j - margin + rectangle[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    private static Bitmap scaleToFit(Bitmap img, int matWidth, int matHeight) {
        if (img == null) {
            return null;
        }

        // The logo is scaled, keeping its aspect ratio, to fit within one sixth of the matrix
        // width and height; a 100×80 logo on a 289 matrix gets scale min(48.17/100, 48.17/80) =
        // 0.48, about 48×38.
        int border = 6;
        float maxWidth = matWidth * 1.0F;
        float maxHeight = matHeight * 1.0F;

        Matrix localMatrix = new Matrix();
        maxWidth = maxWidth / border;
        maxHeight = maxHeight / border;

        int newWidth = img.getWidth();
        int newHeight = img.getHeight();
        float scale = Math.min(maxWidth * 1.0F / newWidth, maxHeight * 1.0F / newHeight);
        localMatrix.postScale(scale, scale);

        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), localMatrix, true);
    }


}
