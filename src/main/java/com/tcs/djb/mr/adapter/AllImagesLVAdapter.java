/*
 * Fills each row of the image list from a FileDetails. A row shows the KNO, the name with its size
 * in bytes, the creation date and a down-sampled thumbnail of the image file, and a recycled row
 * view is reused when one is given.
 */
package com.tcs.djb.mr.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.model.FileDetails;
import com.tcs.djb.mr.util.Logger;

import java.util.List;

/**
 * One row per zipped image set of AllImagesListActivity: the meter image, its KNO, and the zip's
 * name, size and creation time.
 */
public class AllImagesLVAdapter extends ArrayAdapter<FileDetails> {

    public AllImagesLVAdapter(Context context, List<FileDetails> objects) {
        super(context, R.layout.all_images_list_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.begin();
        View view = convertView;
        try {
            // Only a null convertView inflates a new row.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.all_images_list_item, parent, false);
            }
            FileDetails fileDetails = getItem(position);

            ImageView ivImage = (ImageView) view.findViewById(R.id.ivAllImagesRow);
            TextView tvKno = (TextView) view.findViewById(R.id.tvAllImagesRowKno);
            TextView tvName = (TextView) view.findViewById(R.id.tvAllImagesRowName);
            TextView tvDate = (TextView) view.findViewById(R.id.tvAllImagesRowDate);

            tvKno.setText("KNO: " + fileDetails.getKno());
            tvName.setText(fileDetails.getName() + " (" + fileDetails.getSize() + " bytes)");
            tvDate.setText(fileDetails.getCreateDate());

            // A small sample of the meter image is enough for the row. A missing file shows none.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 8 keeps every eighth pixel per side, so a 1600×1200 image decodes as 200×150, 1/64
            // of the memory.
            options.inSampleSize = 8;
            ivImage.setImageBitmap(fileDetails.getImgFile() == null ? null
                    : BitmapFactory.decodeFile(fileDetails.getImgFile().getPath(), options));
        } catch (Exception e) {
            // On a failure the view is returned as it stands, possibly only partly filled.
            Logger.err(e);
        }
        Logger.end();
        return view;
    }
}
