/*
 * Feeds a ViewPager one ImagePageFragment per item of a Gallery2, handing each page its image URL
 * and caption as arguments. The page count equals the number of items.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.aida.plato.model.Gallery2;

public class ImagesPagerAdapter extends FragmentPagerAdapter {

    private final Gallery2 albums;

    public ImagesPagerAdapter(FragmentManager fm, Gallery2 audios) {
        super(fm);

        this.albums = audios;



    }

    @Override
    public Fragment getItem(int position) {

        // Creates a new pager item
        Bundle args = new Bundle();

        // The strings are stored with putSerializable, and ImagePageFragment reads them back with
        // getString under the same keys.
        args.putSerializable("url",albums.getGalleryItems().get(position).getImageUrl());

        args.putSerializable("caption",albums.getGalleryItems().get(position).getCaption());

        ImagePageFragment pageFragment = new ImagePageFragment();
        pageFragment.setArguments(args);

        return pageFragment;
    }

    @Override
    public int getCount() {
        return albums.getGalleryItems().size();
    }
}
