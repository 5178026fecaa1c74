/*
 * Shows the picture-type proofs from the launching intent as a list, each row with the proof's
 * name and its image loaded by Glide from the proof's file path. onCreate filters the incoming
 * list into mPhotos once, before the adapter is attached. The anonymous adapter reads only
 * mPhotos, so rows keep the incoming order and non-picture proofs are dropped.
 */
package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentProof;
import cn.com.pelrara.securities.model.accident.Proof;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 事故证据照片：显示事故详情传来的图片类证据
 */
public class DetailPhotosActivity extends BaseActivity {
    /**
     * Intent key under which the caller puts an ArrayList of Proof parcelables.
     */
    public static final String INTENT_EXTRA_ACCIDENT_PROOFS_IMGS = "accident_info_proofs";
    /**
     * Holds only the proofs whose fileType matched the Picture constant; filled in onCreate before
     * the adapter is set and not changed afterwards.
     */
    private ArrayList<Proof> mPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photos);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        ArrayList<Proof> proofs = getIntent().getParcelableArrayListExtra(INTENT_EXTRA_ACCIDENT_PROOFS_IMGS);
        for (Proof proof : proofs) {
            // fileType is a plain string, so it must equal the enum constant's name exactly, case
            // included; a null fileType fails the equals check and is skipped.
            if (AccidentProof.ProofFileType.Picture.name().equals(proof.fileType)) {
                mPhotos.add(proof);
            }
        }
        ((ListView) findViewById(R.id.detail_photos_list)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public Object getItem(int position) {
                return mPhotos.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position doubles as the item id, so ids are not stable across data
                // changes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only a missing one is inflated; both the name and
                // the image are set on every call, so a reused row never shows the previous proof.
                if (convertView == null) {
                    convertView = View.inflate(DetailPhotosActivity.this, R.layout.item_detail_photo, null);
                }
                Proof proof = mPhotos.get(position);
                ((TextView) convertView.findViewById(R.id.detail_photo_name)).setText(proof.name);
                // Glide is bound to this activity, so its loads follow the activity's lifecycle;
                // starting a load into a recycled ImageView replaces that view's earlier request.
                Glide.with(DetailPhotosActivity.this).load(proof.filePath)
                        .into((ImageView) convertView.findViewById(R.id.detail_photo_img));
                return convertView;
            }
        });
    }
}
