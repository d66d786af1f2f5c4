/*
 * Start screen with a hidden toolbar, an image loaded through a worker task and four buttons. Each
 * button is wired through configureMenuButton to the same onClick, which picks the next screen by
 * view id: the English or Hindi emotion list, the music list or the articles.
 */
package com.lanbera.energify;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanbera.energify.utils.EGBitmapWorkerTask;

public class LandingActivity extends EGActivity implements View.OnClickListener {
    private ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        initializeActionBar();

        // The drawable is passed to loadBitmap instead of being set on the view directly.
        imageView = (ImageView) findViewById(R.id.imageView);
        loadBitmap(R.drawable.lady_image,imageView);

        Button englishButton = (Button) findViewById(R.id.englishButton);
        configureMenuButton(englishButton);


        Button hindiButton = (Button) findViewById(R.id.hindiButton);
        configureMenuButton(hindiButton);


        Button musicButton = (Button) findViewById(R.id.musicButton);
        configureMenuButton(musicButton);


        Button articleButton = (Button) findViewById(R.id.articleButton);
        configureMenuButton(articleButton);

    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        // Hides the toolbar after the base configuration runs, so this screen shows none.
        toolbar.setVisibility(View.GONE);
    }



    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.englishButton){
            EGActivityManager.startEnglishEmotionListDisplayActivity(this);
        }else if(v.getId()==R.id.hindiButton){
            EGActivityManager.startHindiEmotionListDisplayActivity(this);
        }else  if(v.getId()==R.id.musicButton){
            // The music and article screens are opened with a null second argument.
            EGActivityManager.startMusicListDisplayActivity(this,null);
        }else  if(v.getId()==R.id.articleButton){
            EGActivityManager.startArticleDisplayActivity(this,null);
        }
    }

    public void configureMenuButton(Button button){
        button.setOnClickListener(this);
        setFontToButton(button);
    }



    /**
     * Width and height are assigned before execute, and the drawable resource id is the only
     * argument passed to execute.
     */
    public void loadBitmap(int resId,ImageView mImageView) {

        final EGBitmapWorkerTask task = new EGBitmapWorkerTask(this, mImageView);
        task.width = 400;
        task.height = 400;

        task.execute(resId);
    }


}
