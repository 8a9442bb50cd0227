/*
 * Feeds a view pager one PhotoFragment per page, each built on demand from the object id of the
 * photo at that position. The page count is the number given to the constructor, not the list's
 * size, so it must not exceed the list's size or the lookup in getItem throws.
 */
package com.dralatix.conference.gallery.photo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.gallery.photo.PhotoFragment;
import com.dralatix.quickstart.model.Photo;

import java.util.ArrayList;

public class PhotoFragmentAdapter extends FragmentStatePagerAdapter {
    
	private int NUM_ITEMS = 0;
	private ArrayList<Photo> mPhotos;
	
	public PhotoFragmentAdapter(FragmentManager fm, int numItems, ArrayList<Photo> qPhotos) {
        super(fm);
        NUM_ITEMS = numItems;
        mPhotos = qPhotos;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }
    
    @Override
    public Fragment getItem(int position) {
    	Photo qPhoto = mPhotos.get(position);
        PhotoFragment fragment = PhotoFragment.newInstance(qPhoto.getObjectId());
        return fragment;
    }
}
