package com.obteza.colix;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obteza.sqytrace.R;

import java.util.ArrayList;

import unnamed.ColixAppState;
import unnamed.ImagePagerAdapter;

/**
 * Shows the single image path passed in the "img" extra, paged through a ViewPager.
 */
public class ControlFullScreenImageView extends AppCompatActivity {

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application instance, For variables that need to be used until the application ends
        ColixAppState.instance.appContext = this;

        // Componentes for UI
        setContentView(R.layout.control_fullscreenimage_view);
        ViewPager viewPager = findViewById(R.id.viewpager);

        // Captation parameters
        Intent intent = getIntent();
        ArrayList<String> imgPathList = new ArrayList<>();
        // Requires the launching intent to carry extras. A missing "img" key adds null to the
        // list.
        imgPathList.add(intent.getExtras().getString("img"));

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imgPathList);
        viewPager.setAdapter(adapter);

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    } // OnStop

    @Override
    public final void onResume() {
        super.onResume();
        // Application instance, For variables that need to be used until the application ends
        ColixAppState.instance.appContext = this;

    } // OnResume
} // class
