// Replacement for the app's uCrop UCropActivity, written from this app's callers (reached only from
// AddHeadLineActivity.initPop(), which nothing calls): no cropping screen; it hands back the image it
// was given ("filePath") as "com.yalantis.ucrop.OutputUri", with RESULT_OK.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is a String here; uCrop puts a Uri under this key.
        setResult(RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", getIntent().getStringExtra("filePath")));
        finish();
    }
}
