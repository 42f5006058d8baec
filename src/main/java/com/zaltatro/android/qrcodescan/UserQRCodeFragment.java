package com.zaltatro.android.qrcodescan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;

/**
 * The signed-in user's own QR code, for others to add the user by scanning it: it holds the link
 * to the user's page that the app's scanner opens ("...?lgk=" and the user id). The argument
 * "fromFo" names where the page was opened from.
 */
public class UserQRCodeFragment extends DelegateFragment {

    /** The link that a user's QR code holds; the scanner reads the id after "lgk=". */
    public static String buildUserLink(long userId) {
        return "https://m.musicapp.example/user?lgk=" + userId;
    }

    /** The QR code of {@code content}, {@code size} pixels square, black on white. */
    public static Bitmap encode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);

        TextView name = new TextView(inflater.getContext());
        name.setGravity(Gravity.CENTER);
        name.setTextColor(Color.BLACK);
        root.addView(name);

        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            name.setText(R.string.qrcode_login_first);
            return root;
        }
        name.setText(UserPrefs.getNickName());
        int size = (int) (220 * inflater.getContext().getResources().getDisplayMetrics().density);
        ImageView code = new ImageView(inflater.getContext());
        try {
            code.setImageBitmap(encode(buildUserLink(userId), size));
        } catch (WriterException e) {
            name.setText(R.string.qrcode_failed);
        }
        root.addView(code, new LinearLayout.LayoutParams(size, size));
        return root;
    }
}
