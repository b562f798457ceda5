/*
 * Shows the "other" settings screen as a list built from two parallel resource arrays. Tapping an
 * entry clears the image caches, opens an about or contact web page, or opens a version screen
 * with the installed app's version. Items are matched by their text resource id rather than their
 * position, so reordering the arrays does not change what each tap does. The header back control
 * and the system back key both close the screen with the same slide animation.
 */
package com.elnerel.bluebox.user.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.OptionLayoutAdp;
import com.elnerel.bluebox.common.bean.OptionLayout;
import com.elnerel.bluebox.common.ui.VersionAty;
import com.elnerel.bluebox.common.ui.WebViewActivity;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SysSettingAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    Context context;

    // View
    View commonBackLayout;
    TextView commonBackName, commonTitle;
    ListView sysSettingList;

    // Data
    int[] resData =
    { R.mipmap.clear_cache, R.mipmap.about_jx, R.mipmap.contact_us, R.mipmap.user_jin_jie };
    int[] textData =
    { R.string.clear_cache, R.string.about_jx, R.string.contact_us, R.string.version };
    ArrayList<OptionLayout> dataSource;
    OptionLayoutAdp adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_sys_setting);
        GAUtil.addToGA(this, R.string.system_setting_activity);
        findViews();
        setListener();

        commonBackName.setText(R.string.user);
        commonTitle.setText(R.string.other);

        initList();
    }

    void findViews()
    {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        sysSettingList = (ListView) findViewById(R.id.sysSettingList);
    }

    void setListener()
    {
        commonBackLayout.setOnClickListener(this);
        sysSettingList.setOnItemClickListener(this);
    }

    // 初始化ListView
    void initList()
    {
        // Makes one OptionLayout per icon; for example, index 0 pairs the clear-cache icon with
        // the clear-cache label.
        dataSource = new ArrayList<>();
        for (int i = 0; i < resData.length; i++)
        {
            OptionLayout bean = new OptionLayout();
            bean.setImgResId(resData[i]);
            bean.setTextResId(textData[i]);
            dataSource.add(bean);
        }
        adapter = new OptionLayoutAdp(context, dataSource, true);
        sysSettingList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.commonBackLayout:
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
            break;

        default:
            break;
        }
    }

    // 当选择了系统设置项目（清除缓存、版本、关于，联系我们）
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Because matching uses the label id, any entry that none of the first three tests
        // recognises falls through to the version screen.
        if (R.string.clear_cache == dataSource.get(position).getTextResId())
        {
            // 执行清除缓存
            showClearCache();
        }
        else if (R.string.about_jx == dataSource.get(position).getTextResId())
        {
            // 执行查看关于界面
            startActivity(new Intent(context, WebViewActivity.class).putExtra("title", getResources().getString(R.string.about_jx)).putExtra("backName", getResources().getString(R.string.other)).putExtra("url", "http://prd.shop.example/embed/default/about.html"));
            // Each web page opens in WebViewActivity with title, backName and url extras, and
            // backName carries this screen's own title text.
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
        else if (R.string.contact_us == dataSource.get(position).getTextResId())
        {
            // 执行查看联系我们界面
            startActivity(new Intent(context, WebViewActivity.class).putExtra("title", getResources().getString(R.string.contact_us)).putExtra("backName", getResources().getString(R.string.other)).putExtra("url", "http://prd.shop.example/embed/default/contact.html"));
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
        else
        {
            // 执行查看版本界面
            PackageManager packageManager = getPackageManager();
            try
            {
                // The app looks up its own package; versionName and versionCode are filled
                // whatever flag is passed, and both go to VersionAty as "name" and "code".
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

                startActivity(new Intent(context, VersionAty.class).putExtra("name", packageInfo.versionName).putExtra("code", packageInfo.versionCode));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // If the lookup fails, the stack trace is printed and no screen opens.
                e.printStackTrace();
            }
        }
    }

    void showClearCache()
    {
        // Empties both caches of the shared ImageLoader, memory first and then disk; the toast
        // follows as soon as both calls return.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ToastUtil.showShort(context, "清理成功");
    }
}
