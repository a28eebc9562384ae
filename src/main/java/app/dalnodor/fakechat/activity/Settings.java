/*
 * Screen for chat appearance settings kept in the default SharedPreferences: a wallpaper image and
 * a message text size. onCreate shows the current wallpaper, or the bundled bg drawable when none
 * is stored. It also binds a three-entry spinner whose positions 0, 1 and 2 are written straight
 * back as text sizes 16, 18 and 20. Choosing a wallpaper first passes a storage-read permission
 * check on Android M and later, then opens the gallery. The picked path is only held in a field
 * until the save handler stores it, while the default handler clears the stored background. The
 * same preferences also hold a per-permission flag recording whether the runtime dialog may still
 * be shown.
 */
package app.dalnodor.fakechat.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.utils.Utils;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;

public class Settings extends AppCompatActivity {
    private ImageView backgroundIW;
    private SharedPreferences sharedPreferences;
    private String selectedImagePath=null;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Permissions found missing whose asked flag is already cleared. It is filled by
     * selectBackgroundImage, extended in onRequestPermissionsResult and read by both snackbar
     * actions.
     */
    private ArrayList<String> permissionsRejected;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS=124;
    int permissionRequestCode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.wallpaper ));

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        backgroundIW = findViewById(R.id.backgroundImageView_edit);
        // An empty stored value means no wallpaper was chosen; a stored path is decoded scaled for
        // a 500 by 500 target.
        if(Utils.getBackground(sharedPreferences).equals("")) {
            backgroundIW.setImageResource(R.drawable.bg);
        }else{
            backgroundIW.setImageBitmap(Utils.decodeSampledBitmapFromResource(Utils.getBackground(sharedPreferences), 500, 500));
        }

        String[] sizes = new String[]{getString(R.string.small), getString(R.string.middle), getString(R.string.large)};
        ArrayAdapter<String> sizesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sizes);
        sizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        MaterialSpinner textSizeSpinner = findViewById(R.id.settings_spinner);
        textSizeSpinner.setAdapter(sizesAdapter);
        // With no stored size the spinner keeps its initial selection.
        if(!Utils.getData(sharedPreferences,"textSize").isEmpty()){
            String str=Utils.getData(sharedPreferences,"textSize");
            // Maps the stored size to its spinner position; any other value leaves the
            // spinner's selection untouched.
            switch (str) {
                case "16":
                    textSizeSpinner.setSelection(0);
                    break;
                case "18":
                    textSizeSpinner.setSelection(1);
                    break;
                case "20":
                    textSizeSpinner.setSelection(2);
                    break;
            }
        }
        // Each selection is saved at once, with no need to press save; for example, choosing the
        // third entry (position 2) stores "20".
        textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent,View view, int position, long id){
                if(position==0){
                    Utils.setData(sharedPreferences,"textSize","16");
                }
                if(position==1){
                    Utils.setData(sharedPreferences,"textSize","18");
                }
                if(position==2){
                    Utils.setData(sharedPreferences,"textSize","20");
                }
            }
            public void onNothingSelected(AdapterView<?> parent){
            }
        });
    }

    public void saveButton(View v){
        // Stores whatever path was picked during this visit, which is still null if no image was
        // chosen.
        Utils.setBackground(sharedPreferences,selectedImagePath);
        finish();
    }

    public void defaultButton(View v){
        // Clears the stored wallpaper through Utils and closes; the text size is left as stored.
        Utils.clearBackground(sharedPreferences);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void selectBackgroundImage(View v){
        // Below M, permissions are granted at install time, so the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionRequestCode =REQUEST_CODE_ASK_PERMISSIONS;
                // Sorts the missing permission into one of two groups: it can still be asked and
                // goes to the system dialog, or it was already asked and counts as rejected.
                ArrayList<String> permissionsShouldWeAsk = findUnAskedPermissions(permissions);
                permissionsRejected = findRejectedPermissions(permissions);
                // When the permission has not been asked yet, the system dialog is shown and the
                // permission is marked as asked straight away. A later tap then treats a denial as
                // rejected instead of asking again.
                if (permissionsShouldWeAsk.size() > 0) {
                    String[] asking = new String[permissionsShouldWeAsk.size()];
                    asking = permissionsShouldWeAsk.toArray(asking);
                    requestPermissions(asking, permissionRequestCode);
                    for (String perm : permissionsShouldWeAsk) {
                        markAsAsked(perm);
                    }
                }else{
                    // With one wanted permission, the gallery opens here only when none is
                    // rejected; for example, 1 rejected of 1 skips the gallery and shows only the
                    // snackbar.
                    if(permissionsRejected.size()<permissions.size()){
                        openGallery();
                    }
                    if(permissionsRejected.size()>0){
                        Snackbar.make(coordinatorLayout, String.valueOf(permissionsRejected.size()) + " " + getString(R.string.permission_rejected), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.allow_to_ask), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The snackbar action resets the asked flags so the next
                                        // tap requests again, then hands off to
                                        // Utils.startInstalledAppDetailsActivity.
                                        for(String perm:permissionsRejected){
                                            clearMarkAsAsked(perm);
                                        }
                                        Utils.startInstalledAppDetailsActivity(Settings.this);
                                    }
                                }).show();
                    }
                }
            }else{
                openGallery();
            }
        }else{
            openGallery();
        }
    }

    public void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                selectedImagePath = Utils.getPath(getBaseContext(), selectedImageUri);
                backgroundIW.setImageBitmap(Utils.decodeSampledBitmapFromResource(selectedImagePath, 500, 500));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:{
                // The outcome is re-read with hasPermission instead of being taken from
                // grantResults.
                if(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    openGallery();
                }else{
                    // A denial is appended to the rejected list so the snackbar count includes it;
                    // its asked flag was already set before the dialog was shown.
                    permissionsRejected.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    makePostRequestSnack();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Same rejection snackbar as in selectBackgroundImage, but its action only resets the asked
     * flags and stays on this screen.
     */
    private void makePostRequestSnack() {
        Snackbar.make(coordinatorLayout, String.valueOf(permissionsRejected.size()) + " " + getString(R.string.permission_rejected), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.allow_to_ask), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(String perm:permissionsRejected){
                            clearMarkAsAsked(perm);

                        }
                    }
                }).show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String permission) {
        // canMakeSmores is true above API 22, that is from M on; earlier versions report every
        // permission as held.
        if (canMakeSmores()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * A permission with no stored flag defaults to true, meaning the dialog may still be shown for
     * it.
     */
    private boolean shouldWeAsk(String permission) {
        return (sharedPreferences.getBoolean(permission,true));
    }

    private void markAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission, false).apply();
    }

    private void clearMarkAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission,true).apply();
    }

    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Counterpart of findUnAskedPermissions: a permission lands in at most one of the two lists,
     * and in neither when it is already granted.
     */
    private ArrayList<String> findRejectedPermissions(ArrayList<String> wanted){
        ArrayList<String> result=new ArrayList<>();
        for(String perm:wanted){
            if(!hasPermission(perm) && !shouldWeAsk(perm)){
                result.add(perm);
            }
        }
        return result;
    }

    private boolean canMakeSmores() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
