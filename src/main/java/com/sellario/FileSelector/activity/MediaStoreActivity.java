/*
 * Shows the loaded documents, music, video and other files in seven pager tabs and returns the
 * paths the user picked. onCreate gives FileSelector this activity's handler and shows a progress
 * dialog. If FileSelector has already finished loading, initData runs at once; otherwise a preload
 * starts and a message with code 200 later runs initData. initData copies FileSelector's static
 * lists into per-tab fragments and then starts another preload, so later code-200 messages go to
 * refreshData, which pushes the fresh lists into the fragments' adapters. The shared
 * FileSelector.selectedFileCollection is created here with this activity as its listener and
 * cleared in onDestroy. Confirm returns the paths under "select_file_result" with RESULT_OK, while
 * back returns RESULT_CANCELED.
 */
package com.sellario.FileSelector.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.FileSelector.FileSelector;
import com.sellario.FileSelector.OnFileItemClickListener;
import com.sellario.FileSelector.R;
import com.sellario.FileSelector.SelectedFileCollection;
import com.sellario.FileSelector.SelectionSpec;
import com.sellario.FileSelector.adapter.PublicTabViewPagerAdapter;
import com.sellario.FileSelector.fragment.FolderDataFragment;
import com.sellario.FileSelector.model.FileInfo;
import com.sellario.FileSelector.ui.TabLayout;
import com.sellario.FileSelector.utils.ScreenUtils;
import com.sellario.FileSelector.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreActivity extends AppCompatActivity implements OnFileItemClickListener {

    private final static String TAG = "MediaStoreActivity";
    private TabLayout tlFile;
    private ViewPager vpFile;
    private List<String> mTabTitle = new ArrayList<>();
    private List<Fragment> mFragment = new ArrayList<>();
    private FolderDataFragment wordFragment;
    private FolderDataFragment xlsFragment;
    private FolderDataFragment pptFragment;
    private FolderDataFragment pdfFragment;
    private FolderDataFragment musicFragment;
    private FolderDataFragment videoFragment;
    private FolderDataFragment otherFragment;
    private LinearLayout back;
    private TextView titleName;
    private RelativeLayout titleBar;
    private ImageView backIcon;
    private TextView selectSure;
    /**
     * Chooses what a code-200 message does: build the tabs the first time, then only refresh their
     * data after that.
     */
    private boolean isInitDataFinish = false;
    /**
     * Set in onDestroy so that a message already in flight does not touch views or the dialog that
     * are gone.
     */
    private boolean destroyed = false;
    private ProgressDialog progressDialog;

    /**
     * Local copies of FileSelector's lists, one per tab; refreshData refills these same objects in
     * place before handing them to the adapters.
     */
    private ArrayList<FileInfo> wordData = new ArrayList<>();
    private ArrayList<FileInfo> xlsData = new ArrayList<>();
    private ArrayList<FileInfo> pptData = new ArrayList<>();
    private ArrayList<FileInfo> pdfData = new ArrayList<>();
    private ArrayList<FileInfo> others = new ArrayList<>();
    private ArrayList<FileInfo> music = new ArrayList<>();
    private ArrayList<FileInfo> video = new ArrayList<>();
    private SelectionSpec selectionSpec;

    /**
     * Built without a Looper, so it runs on the thread that creates the activity, the main thread,
     * where touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200 && !destroyed) {
                if (isInitDataFinish)
                    refreshData();
                else
                    initData();
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        handler.removeMessages(200);
        // remove all callbacks and messages
        handler.removeCallbacksAndMessages(null);
        // Drops the shared collection, which keeps this activity as its listener; onCreate makes a
        // new, empty one on the next launch.
        FileSelector.selectedFileCollection = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any load is started so the load's completion can reach this activity.
        FileSelector.setHandler(handler);
        selectionSpec = SelectionSpec.getSelectionSpec();
        // The status bar takes the same colour resource as the title bar.
        StatusBarUtil.setStatusBarColor(this, selectionSpec.titleColor);
        setContentView(R.layout.activity_folder);
        tlFile = (TabLayout) findViewById(R.id.tl_file);
        vpFile = (ViewPager) findViewById(R.id.vp_file);
        back = (LinearLayout) findViewById(R.id.back);
        selectSure = (TextView) findViewById(R.id.selectSure);

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleName = (TextView) findViewById(R.id.title_name);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        titleBar.setBackgroundResource(selectionSpec.titleColor);
        titleName.setTextColor(getResources().getColor(selectionSpec.titleLeftTextColor));
        backIcon.setBackgroundResource(selectionSpec.titleLeftIcon);
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        // Converts the dp height to pixels for this screen; with the default, 52 dp at density 2
        // comes to about 104 px.
        layoutParams.height = ScreenUtils.dip2px(this, selectionSpec.titleHeight);
        titleBar.setLayoutParams(layoutParams);

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("正在加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Stays up until initData dismisses it; touching outside does not close it.
        progressDialog.show();
        // Already loaded: build the tabs now. Otherwise start loading and wait for the code-200
        // message to build them.
        if (FileSelector.isLoadFinish) {
            initData();
        } else {
            FileSelector.preloadFile(this, FileSelector.myFileDir);
        }

        // This activity receives the count and cap callbacks through onFileItemClick and
        // overMaxSelectable.
        FileSelector.selectedFileCollection = new SelectedFileCollection(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Paths come back in the order the files were picked.
                intent.putStringArrayListExtra("select_file_result", FileSelector.selectedFileCollection.asListOfString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        // Titles and fragments are added in matching order, so tab i shows fragment i.
        mTabTitle = new ArrayList<>();
        mFragment = new ArrayList<>();
        mTabTitle.add("word");
        mTabTitle.add("xls");
        mTabTitle.add("ppt");
        mTabTitle.add("pdf");
        mTabTitle.add("Music");
        mTabTitle.add("Video");
        mTabTitle.add("其他");

        // Clearing before addAll makes each copy match FileSelector's current list instead of
        // adding to old entries.
        wordData.clear();
        xlsData.clear();
        pptData.clear();
        pdfData.clear();
        others.clear();
        music.clear();
        video.clear();
        wordData.addAll(FileSelector.wordData);
        xlsData.addAll(FileSelector.xlsData);
        pptData.addAll(FileSelector.pptData);
        pdfData.addAll(FileSelector.pdfData);
        music.addAll(FileSelector.music);
        video.addAll(FileSelector.video);
        others.addAll(FileSelector.others);
        // Each fragment receives its list in its arguments under the key "file_data".
        wordFragment = new FolderDataFragment();
        Bundle word = new Bundle();
        word.putParcelableArrayList("file_data", wordData);
        wordFragment.setArguments(word);
        mFragment.add(wordFragment);
        xlsFragment = new FolderDataFragment();
        Bundle xls = new Bundle();
        xls.putParcelableArrayList("file_data", xlsData);
        xlsFragment.setArguments(xls);
        mFragment.add(xlsFragment);
        pptFragment = new FolderDataFragment();
        Bundle ppt = new Bundle();
        ppt.putParcelableArrayList("file_data", pptData);
        pptFragment.setArguments(ppt);
        mFragment.add(pptFragment);
        pdfFragment = new FolderDataFragment();
        Bundle pdf = new Bundle();
        pdf.putParcelableArrayList("file_data", pdfData);
        pdfFragment.setArguments(pdf);
        mFragment.add(pdfFragment);
        musicFragment = new FolderDataFragment();
        Bundle music1 = new Bundle();
        music1.putParcelableArrayList("file_data", music);
        musicFragment.setArguments(music1);
        mFragment.add(musicFragment);
        videoFragment = new FolderDataFragment();
        Bundle video1 = new Bundle();
        video1.putParcelableArrayList("file_data", video);
        videoFragment.setArguments(video1);
        mFragment.add(videoFragment);
        otherFragment = new FolderDataFragment();
        Bundle od = new Bundle();
        od.putParcelableArrayList("file_data", others);
        otherFragment.setArguments(od);
        mFragment.add(otherFragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        PublicTabViewPagerAdapter publicTabViewPagerAdapter = new PublicTabViewPagerAdapter(fragmentManager, mFragment, mTabTitle);
        vpFile.setAdapter(publicTabViewPagerAdapter);
        // With seven pages, a limit of six keeps every created page alive, so refreshData can
        // still reach the adapter of a tab that is off screen.
        vpFile.setOffscreenPageLimit(6);
        tlFile.setupWithViewPager(vpFile);
        // Tapping a tab moves the pager to the same index.
        tlFile.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpFile.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Starts a second load once the first data is on screen. The flag is set before this
        // method returns, so the code-200 message that follows runs refreshData rather than
        // rebuilding the tabs.
        progressDialog.dismiss();
        FileSelector.preloadFile(this, FileSelector.myFileDir);
        isInitDataFinish = true;
    }

    /**
     * Reloads all seven lists from FileSelector and gives each one to its fragment's adapter. A
     * fragment whose adapter is still null is skipped.
     */
    private void refreshData() {
        wordData.clear();
        xlsData.clear();
        pptData.clear();
        pdfData.clear();
        others.clear();
        music.clear();
        video.clear();
        wordData.addAll(FileSelector.wordData);
        xlsData.addAll(FileSelector.xlsData);
        pptData.addAll(FileSelector.pptData);
        pdfData.addAll(FileSelector.pdfData);
        music.addAll(FileSelector.music);
        video.addAll(FileSelector.video);
        others.addAll(FileSelector.others);
        if (wordFragment.getListAdapter() != null)
            wordFragment.getListAdapter().setNewData(wordData);
        if (xlsFragment.getListAdapter() != null)
            xlsFragment.getListAdapter().setNewData(xlsData);
        if (pptFragment.getListAdapter() != null)
            pptFragment.getListAdapter().setNewData(pptData);
        if (pdfFragment.getListAdapter() != null)
            pdfFragment.getListAdapter().setNewData(pdfData);
        if (musicFragment.getListAdapter() != null)
            musicFragment.getListAdapter().setNewData(music);
        if (videoFragment.getListAdapter() != null)
            videoFragment.getListAdapter().setNewData(video);
        if (otherFragment.getListAdapter() != null)
            otherFragment.getListAdapter().setNewData(others);
    }

    /**
     * Called after the selection changes. The label always shows the count in parentheses. The
     * text takes titleRightTextColor when at least one file is picked and the grey color_f5f5f5
     * when none are, e.g. count 0 shows (0) in grey.
     */
    @Override
    public void onFileItemClick() {
        if (FileSelector.selectedFileCollection.getSelectedFileCount() > 0) {
            selectSure.setText("发送(" + FileSelector.selectedFileCollection.getSelectedFileCount() + ")");
            selectSure.setTextColor(getResources().getColor(selectionSpec.titleRightTextColor));
        }else {
            selectSure.setText("发送(" + FileSelector.selectedFileCollection.getSelectedFileCount() + ")");
            selectSure.setTextColor(getResources().getColor(R.color.color_f5f5f5));
        }
    }

    /**
     * Called by addFile when a pick is refused; the message shows the configured cap, 3 by
     * default.
     */
    @Override
    public void overMaxSelectable() {
        Toast.makeText(this, "最多只能选择 "+selectionSpec.maxSelectable+" 个文件", Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the cancelled result before the superclass call finishes the activity; the title bar's
     * back button reaches this path too.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
