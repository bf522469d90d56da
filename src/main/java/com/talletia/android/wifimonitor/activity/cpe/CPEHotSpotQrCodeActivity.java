/*
 * Downloads a QR code image for one of the hotspot's two network names and shows it. The request
 * is made in onStart, so the image is fetched again each time the screen becomes visible. The
 * response bytes are decoded into a bitmap and put in the image view, which is made visible then.
 * On failure nothing is changed.
 */
package com.talletia.android.wifimonitor.activity.cpe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;

import org.apache.http.Header;

/**
 * 
 * @description：QR code view of the network name (SSID)
 */
public class CPEHotSpotQrCodeActivity extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpe_qrcode);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        /**
         * Show QR code picture.
         */
        BinaryHttpResponseHandler responseHandler = new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                ImageView imageView = (ImageView)CPEHotSpotQrCodeActivity.this.findViewById(R.id.hotspot_qrcode);
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            }
        };
        // An ssid_Tag extra of 0, or no extra at all, asks for the primary network's code; any
        // other value asks for the code from getMSSIDQrCode.
        if (getIntent().getIntExtra("ssid_Tag", 0) == 0) {
            DataManager.getInstance().getSSIDQRCode(responseHandler);
        } else {
            DataManager.getInstance().getMSSIDQrCode(responseHandler);
        }
    }
}
