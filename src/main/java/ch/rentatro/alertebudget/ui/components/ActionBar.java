/*
 * Builds the bar from one inflated layout and caches the progress bar and button container in
 * onCreateView, so every other method needs that view to exist first. Callers then add buttons,
 * enable the back button or set the title on the same frame. showProgressBar and hideProgressBar
 * set opposite visibility on the progress bar and the button container, so while work runs the
 * buttons give way to the indicator.
 */
package ch.rentatro.alertebudget.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.views.FontView;

/**
 * Fragment showing the app's action bar: title, optional back button,
 * action buttons and a progress indicator.
 */
public class ActionBar extends Fragment {

    /**
     * Pairs an icon resource with its click handler; both addActionBarButton overloads read these
     * two fields.
     */
    static public class ActionBarButton{
        public int iconResId;
        public View.OnClickListener onClickListener;

        public ActionBarButton(int res, View.OnClickListener listener){
            this.iconResId = res;
            this.onClickListener = listener;
        }
    }

    private RelativeLayout frame;
    /**
     * Set from the inflater in onCreateView and replaced by the activity in onActivityCreated; the
     * text-and-icon overload inflates with it.
     */
    private Context context;
    private LinearLayout buttonContainer;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame = (RelativeLayout) inflater.inflate(R.layout.action_bar, container, false);
        progressBar = (ProgressBar) frame.findViewById(R.id.progress_bar);
        buttonContainer = (LinearLayout) frame.findViewById(R.id.button_container);
        context = inflater.getContext();
        return frame;
    }

    @Override
    //triggers when the activity is created
    public void onActivityCreated(Bundle savedState){
        super.onActivityCreated(savedState);
        context = getActivity();
    }

    /**
     * The back area is made clickable only here, and each call replaces its listener; the arrow
     * becomes visible but nothing in this class hides it again.
     */
    public void displayBackButton(View.OnClickListener clickListener){
        View backButtonFrame = frame.findViewById(R.id.back_button);
        backButtonFrame.setClickable(true);
        backButtonFrame.setOnClickListener(clickListener);
        frame.findViewById(R.id.back_arrow).setVisibility(View.VISIBLE);
    }

    public void addActionBarButton(ActionBarButton button){
        // Uses getActivity(), so the fragment must be attached when buttons are added.
        ImageButton newButton = new ImageButton(getActivity(), null);
        newButton.setOnClickListener(button.onClickListener);
        // Image-only buttons are square: both sides take the action bar height, converted from the
        // dimension resource to whole pixels.
        int buttonSide = (int) getActivity().getResources().getDimension(R.dimen.action_bar_height);
        newButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSide, buttonSide));
        newButton.setScaleType(ImageView.ScaleType.CENTER);
        newButton.setBackgroundResource(R.drawable.button_action_bar);
        newButton.setImageResource(button.iconResId);
        // This lookup finds the same container that onCreateView cached in the field.
        LinearLayout buttonContainer = (LinearLayout) frame.findViewById(R.id.button_container);
        buttonContainer.addView(newButton);
    }

    public void addActionBarButton(String textDisplayed, ActionBarButton button){
        LayoutInflater inflater = LayoutInflater.from(context);
        // The container is passed so the layout's parameters resolve against it, but attachToRoot
        // is false; the button is added at the end, after its text and icon are set.
        RelativeLayout newButton = (RelativeLayout)inflater.inflate(R.layout.button_ab_text_plus_icon, buttonContainer, false);
        newButton.setOnClickListener(button.onClickListener);

        FontView text = (FontView) newButton.findViewById(R.id.text);
        text.setText(textDisplayed);

        ImageView icon = (ImageView) newButton.findViewById(R.id.icon);
        icon.setImageResource(button.iconResId);

        buttonContainer.addView(newButton);
    }

    public void setTitle(String title){
        FontView actionBarTitle = (FontView) frame.findViewById(R.id.action_bar_title);
        actionBarTitle.setText(title);
    }

    /**
     * Removes both image-only and text-and-icon buttons, since both overloads add to this one
     * container.
     */
    public void clearActionBarButtons(){
        LinearLayout buttonContainer = (LinearLayout) frame.findViewById(R.id.button_container);
        buttonContainer.removeAllViews();
    }

    public void showProgressBar(){
        // isShown is true only when the bar and all its ancestors are visible, so a repeated call
        // while the bar is already on screen changes nothing.
        if(!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        }
    }

    public void hideProgressBar(){
        if(progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }
}
