/*
 * Adapter over the reward list it shares with RewardActivity. Rows titled "ads_new" are replaced
 * by banner AdViews that are created and loaded once in the constructor. Other rows inflate
 * reward_list and are colored from hex strings in the model. Watched, close-button and load-error
 * flags grey a row and decide whether its button works, and a tap passes the row position to
 * RewardActivity.showGoogleAds and disables the button at once.
 */
package com.fentetra.mlifemaster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class RewardListView extends ArrayAdapter<RewardModel> {

    private final Activity context;
    ArrayList<RewardModel> rewardModelList;
    private AdView adView;
    AdRequest adRequestTop;
    private FirebaseAnalytics mFirebaseAnalytics;


    public RewardListView(Activity context, ArrayList<RewardModel> rewardModelList) {
        super(context, R.layout.reward_list,rewardModelList);

        this.context=context;
        this.rewardModelList = rewardModelList;
        addBannerAds();

    }

    /**
     * The loop uses <=, so six banners are created, at indices 0 to 5.
     */
    public static final int ADS_item = 5;
    private ListView ls;
    private List<Object> bannerAdViews = new ArrayList<>();

    /**
     * Each banner starts loading now, so it may already be filled by the time its row scrolls into
     * view.
     */
    private void addBannerAds() {
        for (int i = 0; i <= ADS_item; i++) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.loadAd(new AdRequest.Builder().build());
            bannerAdViews.add(i, adView);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position,View view,ViewGroup parent) {


        LayoutInflater inflater=context.getLayoutInflater();
        final View rowView;


        // "ads_new" as a title marks a slot for a banner rather than a reward.
        if ("ads_new".equals(rewardModelList.get(position).getMaintitle())) {

            // Integer division maps ad rows to banner indices; with NUMADS = 4, position 3 gives 0
            // and position 7 gives 1. NUMADS must be non-zero and the result must fall in 0 to 5.
            int pos = ((position+1)/RewardActivity.NUMADS)-1;
            Log.d("Position",String.valueOf(pos));
            AdView adView = (AdView) bannerAdViews.get(pos);
            // The same AdView instance is returned each time its row is drawn; for other rows the
            // recycled view argument is not used, so a new row is inflated on every call.
            rowView = adView;

        } else {

            rowView=inflater.inflate(R.layout.reward_list, null,true);

            TextView maintitle_text=rowView.findViewById(R.id.title);
            TextView subtitle_text=rowView.findViewById(R.id.subtitle);
            ImageView imageView=rowView.findViewById(R.id.icon);

            Button reward_btn=rowView.findViewById(R.id.reward_btn);

            String titleTextColor = rewardModelList.get(position).getTitleTextColor();
            String subTitleTextColor = rewardModelList.get(position).getSubtitleTextColor();
            String buttonColor = rewardModelList.get(position).getButtonBackgroundColor();
            String buttonTextColor = rewardModelList.get(position).getButtonTextColor();

            Log.d("ListViewAdd", rewardModelList.get(position).getMaintitle());

            maintitle_text.setText(rewardModelList.get(position).getMaintitle());
            imageView.setImageResource(rewardModelList.get(position).getImgid());
            subtitle_text.setText(rewardModelList.get(position).getSubtitle_txt());
            reward_btn.setText(rewardModelList.get(position).getButtonText());

            // Color.parseColor throws IllegalArgumentException on a malformed string, so model
            // colors must be valid, such as "#RRGGBB".
            maintitle_text.setTextColor(Color.parseColor(titleTextColor));
            subtitle_text.setTextColor(Color.parseColor(subTitleTextColor));

            // A watched row turns grey; isCloseBTN decides whether its button stays usable.
            if(rewardModelList.get(position).isWatched() == true){

                rowView.setBackgroundResource(R.color.colorGray);
                if (rewardModelList.get(position).isCloseBTN()== true ){
                    reward_btn.setEnabled(false);
                    reward_btn.setTextColor(ContextCompat.getColor(context, R.color.button1_text_off));
                    reward_btn.setBackgroundTintList(context.getColorStateList(R.color.button1_off));

                }
                else{
                    reward_btn.setEnabled(true);
                    reward_btn.setTextColor(Color.parseColor(buttonTextColor));
                    reward_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(buttonColor)));
                }

            }
            else{
                rowView.setBackgroundResource(R.color.white);
                reward_btn.setEnabled(true);
                reward_btn.setTextColor(Color.parseColor(buttonTextColor));
                reward_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(buttonColor)));



            }

            // Applied after the watched styling, so a load error always wins: the button is off
            // and the subtitle shows download_error_msg in red.
            if(rewardModelList.get(position).isLoaderror() == true){
                reward_btn.setEnabled(false);
                rowView.setBackgroundResource(R.color.colorGray);
                reward_btn.setTextColor(ContextCompat.getColor(context, R.color.button1_text_off));
                reward_btn.setBackgroundTintList(context.getColorStateList(R.color.button1_off));

                subtitle_text.setText(RewardActivity.download_error_msg);
                subtitle_text.setTextColor(Color.parseColor("#FF2222"));

            }


            // The button stays disabled until getView runs again, for example after the dismiss
            // callback calls notifyDataSetChanged.
            reward_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    RewardActivity.showGoogleAds(position);
                    reward_btn.setEnabled(false);
                    reward_btn.setTextColor(ContextCompat.getColor(context, R.color.button1_text_off));
                    reward_btn.setBackgroundTintList(context.getColorStateList(R.color.button1_off));


                }
            });
        }

        return rowView;
    }
}
