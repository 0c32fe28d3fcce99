package com.lanlatra.galaxy.decoration.adapter;

import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class AppraiseRowHolder {
   SimpleDraweeView avatar;
   TextView title;
   TextView desc;
   RatingBar ratingBar;
   TextView time;
   RelativeLayout root;
}
