/*
 * Renders one user as a pager page. The user arrives serialized in the fragment arguments and is
 * read back in onCreate; onCreateView then fills in the name, a rounded photo loaded with Picasso
 * and a favorite marker. Tapping the image frame opens ProfileActivity for that user, and setLiked
 * and setUnLiked toggle the marker afterwards.
 */
package com.quanodex.sfinder.modules.list.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.user.model.UserData;

public class UserRowFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private UserData userData;
    private ImageView iv_favorite;
    /**
     * Sets the arguments on this instance and returns it, so the fragment is constructed first and
     * this is called on it. The "data" key must match the one read in onCreate.
     */
    public UserRowFragment newInstance (UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", userData);
        setArguments(bundle);
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment is already attached, since getActivity is dereferenced here.
        context = getActivity().getApplicationContext();
        userData = (UserData) getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.c_userlistrow, container, false);

        final TextView tv_user_name = root.findViewById(R.id.tv_user_name);
        tv_user_name.setText(userData.getUser_name());

        final FrameLayout flay_imageframe = root.findViewById(R.id.flay_imageframe);
        flay_imageframe.setOnClickListener(this);

        final ImageView cv_user_main_photo = root.findViewById(R.id.cv_user_photo);
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(R.color.white)
                .borderWidthDp(0)
                .cornerRadiusDp(6)
                .oval(false)
                .build();

        // An empty photo value loads the bundled list_noimage drawable instead of a URL. Both
        // paths use the same fit, centerCrop and 6dp rounded-corner transformation.
        if (userData.getUser_photo().equals("")) {
            Picasso.with(context).load(R.drawable.list_noimage).fit().centerCrop().transform(transformation).into(cv_user_main_photo);
        } else {
            Picasso.with(context).load(userData.getUser_photo()).fit().centerCrop().transform(transformation).into(cv_user_main_photo);
        }

        iv_favorite = root.findViewById(R.id.iv_favorite);
        // Only an isfavorite value of 1 shows the marker; any other value leaves the layout's
        // default visibility.
        if (userData.getIsfavorite() == 1) {
            iv_favorite.setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Requires onCreateView to have run, since iv_favorite is assigned there.
     */
    public void setLiked() {
        iv_favorite.setVisibility(View.VISIBLE);
    }

    public void setUnLiked() {
        iv_favorite.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.flay_imageframe) {
            Intent profile = new Intent(context, ProfileActivity.class);
            profile.putExtra("user_id",userData.getUser_id());
            startActivity(profile);
        }
    }
}
