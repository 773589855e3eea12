/*
 * Horizontal bar of five tappable smiley images that records a rating from 1 to 5, starting at 0.
 * init inflates the bar layout into this view, finds the five images and gives them one shared
 * click listener. On a tap, every child is first reset to its disabled drawable. Then the tapped
 * smiley and all smileys before it get the enabled drawable of the tapped one. The images are
 * matched and drawn by their child position in this layout.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.cytenix.alphacomm.R;

public class SmileyBar extends LinearLayout {
    private ImageView oneStar;
    private ImageView twoStar;
    private ImageView threeStar;
    private ImageView fourStar;
    private ImageView fiveStar;

    private int mRating;
    /**
     * Kept so getSmileyByIndex can load drawables.
     */
    private Context mContext;


    public SmileyBar(Context context) {
        super(context);
        init(context);
    }

    public SmileyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        mRating = 0;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.v_smiley_bar, this, true);

        oneStar = (ImageView) view.findViewById(R.id.one_star);
        twoStar = (ImageView) view.findViewById(R.id.two_star);
        threeStar = (ImageView) view.findViewById(R.id.three_star);
        fourStar = (ImageView) view.findViewById(R.id.four_star);
        fiveStar = (ImageView) view.findViewById(R.id.five_star);

        setupViews();
    }

    private void setupViews(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting first makes a lower rating clear the smileys above it. Otherwise they
                // would keep their enabled image from an earlier tap.
                unselectAll();
                selectSmiley(view);
            }
        };

        oneStar.setOnClickListener(listener);
        twoStar.setOnClickListener(listener);
        threeStar.setOnClickListener(listener);
        fourStar.setOnClickListener(listener);
        fiveStar.setOnClickListener(listener);
    }

    private void unselectAll(){
        // Each child is cast to ImageView and mapped by position, so the layout must hold exactly
        // the five images as direct children.
        for (int i = 0; i < getChildCount(); i++){
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageDrawable(getSmileyByIndex(i, false));
        }
    }

    // Rating is the 1-based position of the clicked smiley; all smileys up to it show its active image
    private void selectSmiley(View view){
        for (int i = 0 ; i < getChildCount() ; i ++){
            if (view == getChildAt(i)){
                mRating = i+1;
                // Tapping the third child (i = 2) sets the rating to 3 and draws children 0, 1 and
                // 2 with the enabled image for index 2, not each child's own image.
                for (int n = 0; n <= i; n++){
                    ImageView imageView = (ImageView) getChildAt(n);
                    imageView.setImageDrawable(getSmileyByIndex(i, true));
                }
            }
        }

    }

    /**
     * Maps a child position 0–4 to its enabled or disabled smiley drawable. Any other index throws
     * IllegalStateException, for example if the bar ever held more than five children.
     */
    private Drawable getSmileyByIndex (int index, boolean enabled){
        switch (index){
            case 0:
                if (enabled){
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_one_star);
                } else {
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_one_star_disabled);
                }
            case 1:
                if (enabled){
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_two_star);
                } else {
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_two_star_disabled);
                }
            case 2:
                if (enabled){
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_three_star);
                } else {
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_three_star_disabled);
                }
            case 3:
                if (enabled){
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_four_star);
                } else {
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_four_star_disabled);
                }
            case 4:
                if (enabled){
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_five_star);
                } else {
                    return ContextCompat.getDrawable(mContext, R.drawable.ic_five_star_disabled);
                }
            default:
                throw new IllegalStateException("There is only 5 smileys");
        }
    }

    /**
     * Returns 0 until the first tap, after which it is 1–5.
     */
    public int getRating() {
        return mRating;
    }
}
