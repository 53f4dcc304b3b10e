/*
 * Shows the activity_upgrade layout and nothing else; the screen has no logic of its own.
 */
package cn.dornedex.btwbc.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.dornedex.btwbc.R;

public class UpgradeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
    }
}
