/*
 * Turns a photo of printed cards into a checked list of pins. A camera or gallery image goes
 * through the cropper, then setRecognition runs text recognition on the cropped bitmap, lets
 * CardRecognizeAi pull candidate pins from the text, resets the counters and calls checkNext.
 * checkNext and the Retrofit callback in PostToCheck call each other, so pins are sent one at a
 * time and the next request starts only after the previous response. The counters, arr_data and
 * the static ApiUtils.PAYLOAD_MAP are shared by all steps, and the list is bound to the
 * RecyclerView only after the last pin.
 */
package com.braledor.sas4manager2.Activities.Cards;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.CheckedCardsListAdapter;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.CardRecognizeAi;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.RecognitionUtils;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.CardsModels.CheckCardModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.ReplaceArabicNumbers;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CardsScannerActivity extends BaseActivity implements RecyclerViewClickInterface {
    TextView txt_cards_amount,txt_used,txt_available;
    LinearLayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    RecyclerView recycler_view;
    /**
     * Only cards whose check returned status 200 are added here; the adapter wraps this same list,
     * so clearing it in resetData and notifying empties the screen.
     */
    List<CheckCardModel.Data> arr_data = new ArrayList<>();
    Toolbar toolbar;
    ImageView img_preview;
    Button btn_add_image;
    ProgressBar progress_wait;
    RecognitionUtils recognitionUtils;
    /**
     * Kept so the toolbar refresh can rerun recognition and every check on the last cropped image;
     * null until the first crop succeeds.
     */
    Uri LAST_URI =null;
    /**
     * indexChecker is the position of the next pin to check. The counters restart at zero in
     * resetData for each new image.
     */
    int indexChecker = 0, found = 0, used = 0, available = 0;
    /**
     * Candidate pins from the latest image, replaced on each setRecognition; indexChecker walks it
     * in order.
     */
    ArrayList<String> arr_recognised_cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_cards_scanner);
        initComponents();
    }

    private void initComponents() {
        btn_add_image = findViewById(R.id.btn_add_image);
        img_preview = findViewById(R.id.img_preview);
        txt_cards_amount = findViewById(R.id.txt_cards_amount);
        recycler_view = findViewById(R.id.recycler_view);
        txt_available = findViewById(R.id.txt_available);
        progress_wait = findViewById(R.id.progress_wait);
        txt_used = findViewById(R.id.txt_used);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
        recognitionUtils = new RecognitionUtils(this);
        initActions();
    }

    private void initActions() {
        btn_add_image.setOnClickListener(view ->recognitionUtils.showImageImportDialog());
        img_preview.setOnClickListener(view ->recognitionUtils.showImageImportDialog());

        // The refresh item does nothing until an image has been recognised, because LAST_URI
        // starts null.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_refresh:
                    if (LAST_URI!=null)
                        setRecognition(LAST_URI);
                    break;
            }
            return false;
        });

    }

    @Override
    public void RecyclerViewOnItemClick(int adapterPosition) {
        // Passing the pin as the "pin" extra makes CheckCardActivity fill its field and check the
        // card at once, so the tapped row opens with full details.
        startActivity(new Intent(this,CheckCardActivity.class).putExtra("pin",String.valueOf(arr_data.get(adapterPosition).getPin())));
    }

    @Override
    public void RecyclerViewOnLongItemClick(int adapterPosition) {

    }

    // Checks the recognised cards one by one; shows the list once all are done
    private void checkNext(){
        // With three pins, the responses call checkNext with indexChecker at 1, 2 and then 3; at 3
        // the list is shown and the index returns to 0. An image with no pins reaches this branch
        // on the first call and shows an empty list.
        if (indexChecker >= arr_recognised_cards.size()) {
            applyAdapters();
            indexChecker = 0;
        }else checkCard(indexChecker++);
    }

    private void applyAdapters() {
        progress_wait.setVisibility(View.GONE);
        // A new layout manager and adapter are built each time a run completes, both wrapping the
        // same arr_data list.
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new CheckedCardsListAdapter(arr_data, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void checkCard(int position) {
        // PAYLOAD_MAP is static, so it is cleared before each pin to drop keys left by any earlier
        // request.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("type", "pin");
        ApiUtils.PAYLOAD_MAP.put("keyword",
                ReplaceArabicNumbers.REPLACE(arr_recognised_cards.get(position))
        );
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();

        // The JSON is passed with ApiUtils.SECRET to CryptoJV.encrypt, and only that result is
        // posted, wrapped in PayloadBody.
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        PostToCheck(payload,this);
    }

    private void PostToCheck(String content, Activity c) {
        progress_wait.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);

        // ApiUtils.KEY is read each time PostToCheck runs, so a repost sends the key current at
        // that moment.
        Call<CheckCardModel> call = apiService.checkCard(new PayloadBody(content),"Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<CheckCardModel>() {
            @Override
            public void onResponse(Call<CheckCardModel> call, Response<CheckCardModel> response) {

                // An HTTP error ends the chain here: checkNext is not called, so later pins are
                // not checked and the list is not shown unless a 401 leads to the repost below.
                if (!response.isSuccessful()) {
                    progress_wait.setVisibility(View.GONE);
                    if (response.code() == 401) {
                        // The same encrypted payload is posted again once AuthService.renewToken
                        // calls back; indexChecker was already advanced in checkNext, so the
                        // repost does not skip or repeat a pin.
                        AuthService.renewToken(c, () ->{
                            PostToCheck(content,c);
                        });
                    } else
                        MessageDialog.showDialog(c,"Error Number " + response.code() + " "+ response.message() ,0);

                    return;
                }
                CheckCardModel res = response.body();

                // A successful response with no body counts as not found, and the chain moves on
                // to the next pin.
                if (res==null){
                    checkNext();
                    return;
                }

                // Any status other than 200 is skipped without counting, so found counts only pins
                // the server recognised; five pins with two 200 replies end at found 2.
                if ( res.getStatus() == 200) {
                    putData(res);
                    found ++;
                    String foundText = getString(R.string.found) + " " + String.valueOf(found);
                    txt_cards_amount.setText(foundText);
                }

                checkNext();
            }

            @Override
            public void onFailure(Call<CheckCardModel> call, Throwable t) {
                // After a network failure the chain continues only if the TRY_AGAIN callback
                // reposts the same payload.
                progress_wait.setVisibility(View.GONE);
                Dialog.TRY_AGAIN(c,()->{PostToCheck(content,c);});
            }

        });
    }

    /**
     * Each found card goes to exactly one counter, used when usedAt is non-null and available
     * otherwise, so used plus available equals found; pre-increment makes the first such card show
     * 1.
     */
    private void putData(CheckCardModel res) {
        arr_data.add(res.getData());
        if (res.getData().getUsedAt()!=null)
            txt_used.setText(String.valueOf(++used));
        else txt_available.setText(String.valueOf(++available));
    }

    private void setRecognition(Uri uri){
        LAST_URI = uri;
        img_preview.setImageURI(uri);
        // The cast expects the drawable set from the URI to be a BitmapDrawable; recognition runs
        // on that displayed bitmap and returns its text directly.
        Bitmap bitmap = ((BitmapDrawable) img_preview.getDrawable()).getBitmap();
        String msg = recognitionUtils.recognise(bitmap);
        arr_recognised_cards = new ArrayList<>();
        arr_recognised_cards = CardRecognizeAi.startCollectingData(msg);
        // resetData must run before checkNext so indexChecker starts at 0 and counts from the
        // previous image are not added to this one.
        resetData();
        checkNext();
    }

    private void resetData() {
        indexChecker = 0;
        arr_data.clear();
        // mAdapter stays null until the first run finishes; after that, notifying removes the old
        // rows while the new checks run.
        if (mAdapter!=null)
            mAdapter.notifyDataSetChanged();
        found = 0;
        used = 0;
        available = 0;
        txt_cards_amount.setText("0");
        txt_available.setText("0");
        txt_used.setText("0");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // camera permission request
        if (requestCode == RecognitionUtils.CAMERA_PERMISSION) {

            // Only the first grant result is read; an empty result array shows the denial toast,
            // while a non-empty denied result shows nothing.
            if (grantResults.length > 0) {
                boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (cameraAccepted) {
                    recognitionUtils.pickCamera();
                }
            } else {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }

        // gallery permission request
        if (requestCode == RecognitionUtils.GALLERY_PERMISSION) {

            if (grantResults.length > 0) {
                boolean galleryAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (galleryAccepted) {
                    recognitionUtils.pickGallery();
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pick paths forward to the cropper, whose own result comes back here with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (resultCode == RESULT_OK ) {
            // image picked from the gallery
            if (requestCode == RecognitionUtils.PICK_GALLERY) {
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
            // photo taken with the camera
            if (requestCode == RecognitionUtils.PICK_CAMERA) {
                // The camera path crops from recognitionUtils.image_uri rather than from the
                // returned intent data.
                CropImage.activity(recognitionUtils.image_uri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        }
        // Checked outside the RESULT_OK block, so the crop result is read even when cropping was
        // cancelled; recognition starts only on RESULT_OK.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE ) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                setRecognition(result.getUri());
            }
        }

    }


}
