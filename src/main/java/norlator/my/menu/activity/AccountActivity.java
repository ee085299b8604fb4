/*
 * Shows and edits the signed-in user's profile. On start it fetches the profile with the stored
 * bearer token and user id, writes each returned field into PrefStorage, then fills the form from
 * those stored values. The save action validates the four fields and posts them with an optional
 * photo part. On success it stores the returned profile again and moves to HomeActivity. The photo
 * comes from a gallery pick that is handed to uCrop for a square crop; both results land in
 * onActivityResult, which keeps the file path to upload in stringProfileImage.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.AuthInterface;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;
import norlator.my.menu.utils.TLHelper;
import norlator.my.menu.utils.Utilities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * AccountActivity
 */
public class AccountActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back_btn, imageViewAddProfile, imageViewEditDetails, image_user_profile;
    private TextView textViewSave, text_change_password, text_add_profile_picture, text_edit_user_address, text_edit_user_mobile, text_edit_user_email;
    private EditText et_user_name, et_user_email, et_user_mobile, et_user_address;
    private TextView text_user_name;
    private TextView text_edit_user_name;
    private RelativeLayout rl_profile_image;
    /**
     * Holds the string form of the crop output URI, not a file path; only the getter reads it,
     * while the upload uses stringProfileImage.
     */
    String croppedImagePath;
    /**
     * Request code for the gallery pick; it must differ from UCrop.REQUEST_CROP, because
     * onActivityResult tells the two results apart by code alone.
     */
    private static int RESULT_LOAD_IMAGE = 10;
    String TAG = "AccountActivity";
    AuthInterface apiService;
    TLHelper hlp;
    PrefStorage prefStorage;
    Context mContext;
    /**
     * stringProfileImage holds the local file path for the next upload and stays null until an
     * image has been chosen.
     */
    String stringFullname, stringEmailId, stringMobileNo, stringAddress, stringAuthorization, stringProfileImage;
    /**
     * Rebuilt on each save; null means the request carries no photo.
     */
    MultipartBody.Part body;
    /**
     * A field rather than a local, so the catch in onActivityResult can close whichever query was
     * open when an exception hit.
     */
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Views are bound before mContext is set; this works because the anonymous listeners read
        // mContext only when clicked, after onCreate has finished.
        initElements();
        mContext = this;
        prefStorage = new PrefStorage(mContext);
        hlp = new TLHelper(mContext);
        apiService = ApiClient.getClient().create(AuthInterface.class);
        // Starts the profile fetch at once; the form stays empty until the response arrives and
        // renderUserDetails runs.
        getUserDetails();
    }

    /*
     * initElements() is used to inflate all the elements
     */
    private void initElements() {
        img_back_btn = findViewById(R.id.img_back_btn);
        img_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountActivity.this.onBackPressed();
            }
        });

        text_user_name = findViewById(R.id.text_user_name);

        et_user_name = findViewById(R.id.et_user_name);
        et_user_email = findViewById(R.id.et_user_email);
        imageViewEditDetails = findViewById(R.id.iv_editDetails);
        imageViewEditDetails.setOnClickListener(this);
        textViewSave = findViewById(R.id.tv_save);
        textViewSave.setOnClickListener(this);
        text_edit_user_name = findViewById(R.id.text_edit_user_name);
        text_edit_user_name.setOnClickListener(this);
        text_edit_user_email = findViewById(R.id.text_edit_user_email);
        text_edit_user_email.setOnClickListener(this);
        et_user_mobile = findViewById(R.id.et_user_mobile);
        text_edit_user_mobile = findViewById(R.id.text_edit_user_mobile);
        text_edit_user_mobile.setOnClickListener(this);
        et_user_address = findViewById(R.id.et_user_address);
        text_edit_user_address = findViewById(R.id.text_edit_user_address);
        text_edit_user_address.setOnClickListener(this);
        text_change_password = findViewById(R.id.text_change_password);
        text_change_password.setOnClickListener(this);
        text_add_profile_picture = findViewById(R.id.text_add_profile_picture);
        text_add_profile_picture.setOnClickListener(this);
        image_user_profile = findViewById(R.id.image_user_profile);
        rl_profile_image = findViewById(R.id.rl_profile_image);
        rl_profile_image.setOnClickListener(this);
        imageViewAddProfile = findViewById(R.id.image_add_user_profile);
        imageViewAddProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The permission check does not wait for the user's answer; the picker opens in
                // the same click.
                Utilities.checkPermission(mContext);

                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result returns to onActivityResult under RESULT_LOAD_IMAGE.
                startActivityForResult(pickPhoto, RESULT_LOAD_IMAGE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_editDetails:
                actionEdit();
                break;
            case R.id.tv_save:
                actionEditUserDetails();
                break;
            case R.id.text_change_password:
                startActivity(new Intent(mContext, ChangePasswordActivity.class));
                // finish() removes this screen from the back stack, so leaving
                // ChangePasswordActivity does not return here.
                finish();
                break;
        }
    }

    /*
     * actionEdit() is used to make the name and address fields editable
     */
    private void actionEdit() {
        // Name gets both focus flags and address only the touch-mode one; email and mobile stay as
        // the layout defines them.
        et_user_name.setFocusable(true);
        et_user_name.setFocusableInTouchMode(true);
        et_user_address.setFocusableInTouchMode(true);

    }

    /*
     * actionEditUserDetails() is used to edit user profile information
     */
    private void actionEditUserDetails() {
        // Every field is checked without stopping at the first failure, so all empty fields show
        // their errors at once. Input is trimmed before the check and before it is stored: a name
        // of "  Ann " is sent as "Ann", and one made only of spaces counts as empty.
        boolean isValid = true;
        if (et_user_name.getText().toString().trim().isEmpty()) {
            et_user_name.setError("This field is required .");
            isValid = false;
        } else {
            stringFullname = et_user_name.getText().toString().trim();
        }
        if (et_user_email.getText().toString().trim().isEmpty()) {
            et_user_email.setError("This field is required .");
            isValid = false;
        } else {
            stringEmailId = et_user_email.getText().toString().trim();
        }
        if (et_user_mobile.getText().toString().trim().isEmpty()) {
            et_user_mobile.setError("This field is required .");
            isValid = false;
        } else {
            stringMobileNo = et_user_mobile.getText().toString().trim();
        }
        if (et_user_address.getText().toString().trim().isEmpty()) {
            et_user_address.setError("This field is required .");
            isValid = false;
        } else {
            stringAddress = et_user_address.getText().toString().trim();
        }
        // Nothing is sent, and no loader is shown, unless all four fields pass.
        if (!isValid) {
            return;
        }

        hlp.showLoader("Please wait ...");

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("fullname", stringFullname);
        mParams.put("email", stringEmailId);
        mParams.put("mobile", stringMobileNo);
        mParams.put("address", stringAddress);
        // The user id is taken from preferences rather than from the form.
        mParams.put("user_id", prefStorage.getValueString("USER_ID"));

        // Reset first so that a photo part from an earlier save is never resent when no path is
        // set or the part cannot be built.
        body = null;
        // Set when a gallery pick resolves to a MediaStore file path, and replaced by the cropped
        // file. While it is null the request goes without a photo part.
        if (stringProfileImage != null) {
            try {
                File file = new File(stringProfileImage);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                body = MultipartBody.Part.createFormData("photos", file.getName(), requestFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Authorization header value: the stored JWT prefixed with "Bearer ".
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        Call<JsonElement> call = apiService.updateUserDetails(stringAuthorization
                , mParams
                , body);
        // Retrofit on Android runs these callbacks on the main thread, so they can touch views and
        // start activities directly.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                hlp.hideLoader();

                // A reply with an error status or no content has no body and gives the generic
                // server error.
                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);
                try {

                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // status is compared as text, so both a JSON true and the string "true" in any
                    // letter case count as success.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        hlp.showToast(jsonObject.getString("message"));
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_ID, jsonObjectData.getString("id"));
                        // getString renders a JSON null as the text "null", so a null fullname is
                        // stored as an empty string instead; the other fields keep "null" as text.
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_NAME, jsonObjectData.isNull("fullname") ? "" : jsonObjectData.getString("fullname"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_MOBILE, jsonObjectData.getString("mobile_no"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_AVATOR, jsonObjectData.getString("profile_photo"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.COUNTRY_NAME, jsonObjectData.getString("country_name"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_EMAIL, jsonObjectData.getString("email"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.ADDRESS, jsonObjectData.getString("address"));
                        // After a successful save the user lands on HomeActivity and this screen
                        // is closed.
                        startActivity(new Intent(mContext, HomeActivity.class));
                        finish();
                    } else {
                        hlp.showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the loader is already hidden and no
                    // message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                hlp.hideLoader();
                // onFailure covers transport errors such as no network, not error statuses, which
                // arrive in onResponse.
                hlp.noConnection();
            }
        });
    }


    private void getUserDetails() {
        stringAuthorization = "Bearer " + prefStorage.getJwtToken();
        hlp.showLoader("Please wait ...");
        // The loader shown just above is hidden in both callbacks, whatever the outcome.
        Call<JsonElement> call = apiService.getUserDetails(stringAuthorization
                , prefStorage.getValueString("USER_ID"));
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                hlp.hideLoader();

                if (response.body() == null) {
                    hlp.serverError();
                    return;
                }
                String jsonResponse = response.body().toString();
                Log.e(TAG, "Api Response : " + jsonResponse);
                try {

                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // Unlike the save path, success here only refreshes the form, and the activity
                    // stays open.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_ID, jsonObjectData.getString("id"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_NAME, jsonObjectData.isNull("fullname") ? "" : jsonObjectData.getString("fullname"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_MOBILE, jsonObjectData.getString("mobile_no"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_AVATOR, jsonObjectData.getString("profile_photo"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.COUNTRY_NAME, jsonObjectData.getString("country_name"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.USER_EMAIL, jsonObjectData.getString("email"));
                        prefStorage.setValueString(AppConstants.UserPrefKey.ADDRESS, jsonObjectData.getString("address"));
                        // The form is filled from preferences after they are written, so it shows
                        // exactly what was stored.
                        renderUserDetails();
                    } else {
                        hlp.showToast(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                hlp.hideLoader();
                hlp.noConnection();
            }
        });

    }


    /*
     * renderUserDetails() is used to render all the data from preference storage
     */
    private void renderUserDetails() {
        et_user_email.setText(prefStorage.getValueString(AppConstants.UserPrefKey.USER_EMAIL));
        et_user_mobile.setText(prefStorage.getValueString(AppConstants.UserPrefKey.USER_MOBILE));
        et_user_name.setText(prefStorage.getValueString(AppConstants.UserPrefKey.USER_NAME));
        text_user_name.setText(prefStorage.getValueString(AppConstants.UserPrefKey.USER_NAME));
        Log.e("Profile Image ?", AppConstants.BASE_URL_IMAGE + prefStorage.getValueString(AppConstants.UserPrefKey.USER_AVATOR));
        // Skips the literal text "null", which getString stores when the server sends a JSON null
        // address, so the field stays blank instead of showing the word.
        if (prefStorage.getValueString(AppConstants.UserPrefKey.ADDRESS) != null
                && !prefStorage.getValueString(AppConstants.UserPrefKey.ADDRESS).equalsIgnoreCase("null")) {
            et_user_address.setText(prefStorage.getValueString(AppConstants.UserPrefKey.ADDRESS));
        }
        // The stored avatar value is loaded as given and cropped to a circle.
        Glide.with(mContext).load(prefStorage.getValueString(AppConstants.UserPrefKey.USER_AVATOR)).apply(RequestOptions.circleCropTransform()).into(image_user_profile);
    }


    /*
     * onActivityResult() is used to get the image of user from the gallery and the cropper
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: a crop and a file-path lookup both start from the picked URI.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            try {
                Uri selectedImage = data.getData();
                // uCrop writes a 1:1 crop to profileImage.jpg in external storage and reports
                // under UCrop.REQUEST_CROP, which the second branch handles.
                UCrop.of(selectedImage,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(),
                                "profileImage.jpg")))
                        .withAspectRatio(1f,
                                1f).start(this, UCrop.REQUEST_CROP);


                // The uncropped pick is shown at once and is replaced when the crop result
                // arrives.
                image_user_profile.setImageURI(selectedImage);
                cursor = mContext.getContentResolver().query(selectedImage, null, null, null, null);
                cursor.moveToFirst();

                // Takes column 0 of the picked row and keeps the part after the last colon as the
                // MediaStore id. For "x:123" that is "123"; a value with no colon is kept whole,
                // since lastIndexOf gives -1 and substring starts at 0.
                String document_id = cursor.getString(0);
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor.close();

                // Looks the id up among external images to read the file path from the DATA
                // column.
                cursor = mContext.getContentResolver().query(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
                if (cursor.moveToFirst()) {
                    stringProfileImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                } else {
                    // Without a matching row, stringProfileImage keeps its previous value.
                    hlp.showToast("Please choose another images");
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Closes the cursor only if the failure came after a query had opened it.
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                setCroppedImagePath(String.valueOf(resultUri));
                // The cropped file's path replaces the gallery path, so the next save uploads the
                // crop. If the crop is cancelled, neither result branch runs and the gallery path
                // stays set.
                stringProfileImage = resultUri.getPath();
                image_user_profile.setImageURI(resultUri);

            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
            }
        }


    }

    public String getCroppedImagePath() {
        return croppedImagePath;
    }

    public void setCroppedImagePath(String croppedImagePath) {
        this.croppedImagePath = croppedImagePath;
    }


}
