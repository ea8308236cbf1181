/*
 * Builds a list of zipped image bundles, one for each billing record the database returns for
 * image sync, and lets the user filter that list by a Kno substring. onCreate wires the search and
 * reset buttons first and then calls getImageList. For each record, getImageList zips its images
 * into the upload folder and, when zipping succeeds, stores the zip's Base64 text, size, a .bmp
 * path and the current time in a FileDetails. Search and reset only swap the ListView adapter
 * between a filtered list and the full imageFileList.
 */
package com.tcs.djb.mr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.adapter.AllImagesLVAdapter;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.FileDetails;
import com.tcs.djb.mr.util.Base64FileToString;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllImagesListActivity extends AppCompatActivity {
    private ListView lvAllImages;
    private Button btnSearch;
    private Button btnReset;
    private EditText etKno;
    /**
     * Full list built by getImageList. It stays null if the database step throws before it is
     * assigned, which is why both button handlers check it.
     */
    private List<FileDetails> imageFileList;
    private List<FileDetails> searchResultList;
    DbTransactionManager dbTransactionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_images_list);

        lvAllImages = (ListView) findViewById(R.id.lvAllImages);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnReset = (Button) findViewById(R.id.btnReset);
        etKno = (EditText) findViewById(R.id.etKnoImgSearch);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field does not by itself restore the rows. The adapter is rebuilt
                // from the full list, and when that list is empty the current, possibly filtered,
                // adapter stays in place.
                etKno.setText("");

                if(imageFileList != null && imageFileList.size() > 0){
                    final AllImagesLVAdapter adapter = new AllImagesLVAdapter(AllImagesListActivity.this,imageFileList);
                    lvAllImages.setAdapter(adapter);
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field does nothing and keeps the current view. The match is a
                // case-sensitive substring test, so "123" matches the Kno "0012345".
                if(imageFileList != null && !etKno.getText().toString().isEmpty()){
                    searchResultList = new ArrayList<>();
                    for(FileDetails fileDetails : imageFileList){
                        if(fileDetails.getKno().contains(etKno.getText().toString())){
                            searchResultList.add(fileDetails);
                        }
                    }
                    final AllImagesLVAdapter adapter = new AllImagesLVAdapter(AllImagesListActivity.this,searchResultList);
                    lvAllImages.setAdapter(adapter);
                }
            }
        });
        // Runs synchronously, so every zip and Base64 conversion happens on the main thread before
        // the list appears.
        getImageList();
    }

    private void getImageList(){
        try {
            dbTransactionManager = CommonUtil.reopenDb(AllImagesListActivity.this, dbTransactionManager);
            List<BillingDetails> billingDetailsList = dbTransactionManager.getBillingDetailsListForAllImageSync ();

            imageFileList = new ArrayList<>();

            if(billingDetailsList != null && billingDetailsList.size () > 0){
                for(int i=0; i < billingDetailsList.size (); i++){
                    BillingDetails billingDetails = billingDetailsList.get (i);

                    // The path is rebuilt on every pass but is the same for every record.
                    String uploadDir = CommonUtil.getStorageDirectory(this) + File.separator +"djb"+File.separator+"upload"+File.separator;

                    // With Kno 1234 the name is images.1234.zip. Two records with the same Kno
                    // write to the same path, and each still adds its own entry.
                    String imageZipFileName = "images." + billingDetails.getKno()+ ".zip";
                    String outputImageZipFilePath = uploadDir+imageZipFileName;
                    Logger.debug("Copy Initiated @path>>" + outputImageZipFilePath);
                    boolean isSuccess = CommonUtil.zipImages(billingDetails, outputImageZipFilePath, this);
                    Logger.debug("Copy Images isSuccess>>"+isSuccess);

                    // Records whose zipping fails are skipped without any message.
                    if (isSuccess) {
                        String dirPath = CommonUtil.getImageDir(this);
                        CommonUtil.checkDir(dirPath);
                        // Kno and BillRnd are joined with no separator, so "1234" and "0521" give
                        // 12340521.bmp. This only creates a File reference; the file's existence
                        // is never checked.
                        File fileName = new File(dirPath + billingDetails.getKno()+ billingDetails.getBillRnd() + ".bmp");

                        FileDetails fileDetails = new FileDetails();
                        fileDetails.setName(imageZipFileName);
                        fileDetails.setImgFile(fileName);
                        fileDetails.setKno(billingDetails.getKno());
                        fileDetails.setExt("zip");
                        // Reads back the zip written above, so each entry holds that zip's whole
                        // encoded content in memory.
                        fileDetails.setBase64str(Base64FileToString.convert(outputImageZipFilePath));
                        fileDetails.setSize(Base64FileToString.size(outputImageZipFilePath));
                        fileDetails.setCreateDate (UtilityForAll.getCurrentDttm ());

                        imageFileList.add(fileDetails);

                    }
                }
            }

            final AllImagesLVAdapter adapter = new AllImagesLVAdapter(this,imageFileList);
            lvAllImages.setAdapter(adapter);
        } catch (Exception e){
            // An exception stops the loop before the adapter is set, so the list shows nothing.
            // imageFileList still keeps the entries added before the failure, and reset can
            // display them.
            e.printStackTrace ();
        }
    }
}
