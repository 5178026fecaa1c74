/*
 * Shows a full-screen popup with a QR code of the user's preferred vehicle id and that vehicle's
 * plate number. The constructor inflates the layout and walks the user's vehicles for the first
 * one flagged preferenced. It renders that vehicle's id into a bitmap through createQrcode.
 * Without such a vehicle, only a placeholder text is shown and the image is left empty. A tap
 * anywhere on the content dismisses the popup, and showPopupWindow toggles between showing it and
 * dismissing it.
 */
package cn.com.pelrara.securities.ui.widget.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.UserVehicle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的二维码：常用车辆的 id，对方用 QrcodeScanActivity 扫描后取得本方车辆与车主信息
 */
public class QrcodePopupWindow extends PopupWindow {
    private static final String TAG = "QrcodePopupWindow";
    /**
     * Side length in pixels of both the encoded matrix and the bitmap, so the pixel buffer holds
     * 600 * 600 = 360000 ints.
     */
    private static final int QRCODE_SIZE = 600;

    public QrcodePopupWindow(Context context, User user) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_qrcode, null);
        setContentView(container);
        ImageView qrcodeImage = (ImageView) container.findViewById(R.id.qrcode_window_img);
        TextView plateNoText = (TextView) container.findViewById(R.id.qrcode_window_plate_no_text);
        UserVehicle preferred = null;
        // The vehicle list may be null; the loop is then skipped and preferred stays null, which
        // leads to the placeholder branch.
        if (user.getVehicles() != null) {
            for (UserVehicle uv : user.getVehicles()) {
                if (uv.preferenced) {
                    preferred = uv;
                    // Stopping here keeps the first flagged vehicle when more than one is flagged.
                    break;
                }
            }
        }
        if (preferred != null) {
            plateNoText.setText(preferred.plateNo);
            // createQrcode returns null when encoding fails, and the image then gets no bitmap.
            qrcodeImage.setImageBitmap(createQrcode(preferred.id));
        } else {
            plateNoText.setText("未设置常用车辆");
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Matching the parent in both directions makes the container cover the window, so its
        // click listener catches a tap anywhere on screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Encodes content as a QR matrix and copies it row by row into a pixel array at index y * size
     * + x. For example, module (x=5, y=2) lands at 2 * 600 + 5 = 1205 and is black when set. On a
     * WriterException it logs and returns null.
     */
    private Bitmap createQrcode(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
            int[] pixels = new int[QRCODE_SIZE * QRCODE_SIZE];
            for (int y = 0; y < QRCODE_SIZE; y++) {
                for (int x = 0; x < QRCODE_SIZE; x++) {
                    pixels[y * QRCODE_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QRCODE_SIZE, QRCODE_SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Log.e(TAG, "createQrcode failure =" + e.getMessage());
            return null;
        }
    }

    /**
     * 显示二维码，已显示时则关闭
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            // Top-left gravity with zero offsets anchors the popup at the window's corner; because
            // of its match-parent size it fills the window from there.
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        } else {
            dismiss();
        }
    }
}
