/*
 * Forwards each launch to GridActivity with the tabindex extra set to 0, then finishes so no
 * launcher screen stays behind.
 */
package com.norvoto.eagle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the first soundboard and steps aside.
 */
public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GridActivity.class).putExtra("tabindex", 0));
        finish();
    }
}
