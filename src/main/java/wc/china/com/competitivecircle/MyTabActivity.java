/*
 * Hosts three tabs, home, introduction and member, each running its own activity inside a TabHost,
 * with radio buttons acting as the tab bar. The boolean "type" extra decides whether the home tab
 * or the intro tab is added first and has its button checked. onCheckedChanged then maps each
 * checked button to a tab by its tag.
 */
package wc.china.com.competitivecircle;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

public class MyTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TabHost tabHost = null;

	public static final String TAB_HOME = "首页";

	public static final String TAB_INFO = "介绍";

	public static final String TAB_MATCH = "我的赛圈";
	/**
	 * Read from the launch intent; it is false when the extra is absent, which opens on the intro
	 * tab.
	 */
	public boolean type = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);
		type = getIntent().getBooleanExtra("type", false);
		initView();
	}

	private void initView() {
		tabHost = getTabHost();
		// The first tab added is the one displayed, so the order of the adds here makes the
		// opening tab match the checked button.
		if (type) {
			((RadioButton) findViewById(R.id.main_tab_home)).setChecked(true);
			tabHost.addTab(this.buildTabSpec(TAB_HOME, R.string.home,
					R.mipmap.icon_home, new Intent(this, HomeActivity.class)));
			tabHost.addTab(this.buildTabSpec(TAB_INFO, R.string.intro,
					R.mipmap.icon_intro, new Intent(this,
							IntroduceActivity.class)));
			tabHost.addTab(this.buildTabSpec(TAB_MATCH, R.string.match,
					R.mipmap.icon_member, new Intent(this, MemberActivity.class)));
		} else {
			((RadioButton) findViewById(R.id.main_tab_intro)).setChecked(true);
			tabHost.addTab(this.buildTabSpec(TAB_INFO, R.string.intro,
					R.mipmap.icon_intro, new Intent(this,
							IntroduceActivity.class)));
			tabHost.addTab(this.buildTabSpec(TAB_HOME, R.string.home,
					R.mipmap.icon_home, new Intent(this, HomeActivity.class)));
			tabHost.addTab(this.buildTabSpec(TAB_MATCH, R.string.match,
					R.mipmap.icon_member, new Intent(this, MemberActivity.class)));
		}
		((RadioButton) findViewById(R.id.main_tab_intro))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.main_tab_home))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.main_tab_member))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Builds a tab whose indicator uses the given string and drawable resources and whose content
	 * is the given activity intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.tabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Events for a button becoming unchecked are ignored, so a change that unchecks one button
		// and checks another switches tabs only once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_tab_intro:
				tabHost.setCurrentTabByTag(TAB_INFO);
				break;
			case R.id.main_tab_home:
				tabHost.setCurrentTabByTag(TAB_HOME);
				break;
			case R.id.main_tab_member:
				tabHost.setCurrentTabByTag(TAB_MATCH);
				break;
			}

		}
	}
}
