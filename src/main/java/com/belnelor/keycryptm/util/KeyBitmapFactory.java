package com.belnelor.keycryptm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 키를 누를 때 키 위에 띄우는 확대 팝업 이미지.
 * <p>
 * The popup reuses the key face drawables (zix_btn_&lt;label&gt;_normal / _capital / _special) and
 * draws the face on a rounded tile one and a half keys wide and two keys tall.
 */
public final class KeyBitmapFactory {
    private KeyBitmapFactory() {
    }

    /**
     * Face name for a key's lower-case label in the current mode. Digits have no capital face.
     */
    public static String getImageName(String label, boolean shifted, boolean symbolMode) {
        String suffix;
        if (symbolMode) {
            suffix = "_special";
        } else if (shifted && Character.isLetter(label.charAt(0))) {
            suffix = "_capital";
        } else {
            suffix = "_normal";
        }
        return "zix_btn_" + label.toLowerCase() + suffix;
    }

    /**
     * Null when the face is missing or the key has no size yet.
     */
    public static Bitmap loadBitmap(Context context, String imageName, int keyWidth, int keyHeight) {
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (id == 0 || keyWidth <= 0 || keyHeight <= 0) {
            return null;
        }
        Drawable face = context.getDrawable(id);
        if (face == null) {
            return null;
        }
        int width = keyWidth * 3 / 2;
        int height = keyHeight * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        float radius = width / 8f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(0xFF7A808A);
        canvas.drawRoundRect(new RectF(1, 1, width - 1, height - 1), radius, radius, paint);

        // The face fills the upper half, scaled to fit and centred.
        int fw = face.getIntrinsicWidth() > 0 ? face.getIntrinsicWidth() : width;
        int fh = face.getIntrinsicHeight() > 0 ? face.getIntrinsicHeight() : height / 2;
        float scale = Math.min((float) width * 3 / 4 / fw, (float) height / 2 / fh);
        int dw = (int) (fw * scale);
        int dh = (int) (fh * scale);
        int left = (width - dw) / 2;
        int top = (height / 2 - dh) / 2;
        face.setBounds(left, top, left + dw, top + dh);
        face.draw(canvas);
        return bitmap;
    }

    public static Bitmap createBitmap(Context context, String imageName, int keyWidth, int keyHeight) {
        return loadBitmap(context, imageName, keyWidth, keyHeight);
    }
}
