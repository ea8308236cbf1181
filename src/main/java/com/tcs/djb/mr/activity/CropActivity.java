/*
 * Displays the activity_crop layout only. No cropping or input handling is defined in this class.
 */
package com.tcs.djb.mr.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;

public class CropActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
    }
}
