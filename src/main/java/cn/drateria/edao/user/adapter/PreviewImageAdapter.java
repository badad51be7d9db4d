package cn.drateria.edao.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the picture preview, one fragment a picture, read from the list it was given. A page
 * is known by its fragment, so after a picture is taken out of the list notifyDataSetChanged drops
 * that page and moves the later ones up.
 */
public class PreviewImageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public PreviewImageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
