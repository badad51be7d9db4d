package cn.drateria.edao.user.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.drateria.edao.user.R;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.zoomView.PhotoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 预览单张图片，网络地址或本地文件
 */
public class PreviewImageFragment extends Fragment {
    private PhotoView photoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments holding a non-null "url"; otherwise this
        // line or the startsWith check throws NullPointerException.
        String url = getArguments().getString("url");

        BitmapTools bitmapTools = new BitmapTools(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_preview_image_detail, null);
        photoView = (PhotoView) rootView.findViewById(R.id.photo);

        LogUtil.error("fragment url:" + url);

        if (url.startsWith("http://") || url.startsWith("https://"))
            bitmapTools.display(photoView, url, R.mipmap.img_deletion_image);
        else
            photoView.setImageURI(Uri.fromFile(new File(url)));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        /**友盟统计*/
        MobclickAgent.onResume(getActivity());
        // The analytics page timer is keyed by this class's name; onPause ends it with the same
        // key.
        MobclickAgent.onPageStart(ToolsUtil.getClassName(PreviewImageFragment.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        /**友盟统计*/
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(PreviewImageFragment.class));
    }

}
