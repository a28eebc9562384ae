package app.dalnodor.fakechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import app.dalnodor.fakechat.R;
import app.dalnodor.fakechat.utils.Utils;

/**
 * Picks the user's own profile photo from the gallery and stores its path where Utils.getMyPP
 * reads it; the user's voice messages show it.
 */
public class AutoChangeProfilePhoto extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the stored photo.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Utils.setMyPP(PreferenceManager.getDefaultSharedPreferences(this), Utils.getPath(getBaseContext(), data.getData()));
        }
        finish();
    }
}
