/*
 * Holds one row's icon, name, type, rating, case text and merchant layout views so they can be
 * reused.
 */
package com.lanlatra.galaxy.decoration.adapter;

import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class AppraiseRowHolder {
   SimpleDraweeView iconView;
   TextView nameView;
   TextView typeView;
   RatingBar ratingBar;
   TextView caseView;
   RelativeLayout merchantLayout;
}
