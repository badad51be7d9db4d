package com.sellavo.library;

public final class R {
	public static final class styleable {
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_activeRadius = 8;
		public static final int CircleFlowIndicator_activeType = 6;
		public static final int CircleFlowIndicator_circleSeparation = 7;
		public static final int CircleFlowIndicator_fadeOut = 4;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_inactiveType = 5;
		public static final int CircleFlowIndicator_radius = 2;
		public static final int CircleImageView_border_color = 1;
		public static final int CircleImageView_border_width = 0;
		public static final int CropImageView_highlightColor = 0;
		public static final int CropImageView_showCircle = 2;
		public static final int CropImageView_showHandles = 3;
		public static final int CropImageView_showThirds = 1;
		public static final int Dialog_DialogSpotCount = 3;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_border_color_riv = 3;
		public static final int RoundedImageView_border_width_riv = 2;
		public static final int RoundedImageView_corner_radius_riv = 1;
		public static final int RoundedImageView_mutate_background = 4;
		public static final int RoundedImageView_oval = 5;
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_selectorDrawable = 13;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int ViewFlow_sidebuffer=0;
		public static final int supergridview_supergv__columns=0;
		public static final int supergridview_supergv__horizontalSpacing=2;
		public static final int supergridview_supergv__verticalSpacing=1;
		public static final int superlistview_superlv__empty=1;
		public static final int superlistview_superlv__listClipToPadding=6;
		public static final int superlistview_superlv__listDivider=4;
		public static final int superlistview_superlv__listDividerHeight=5;
		public static final int superlistview_superlv__listPadding=7;
		public static final int superlistview_superlv__listPaddingBottom=9;
		public static final int superlistview_superlv__listPaddingLeft=10;
		public static final int superlistview_superlv__listPaddingRight=11;
		public static final int superlistview_superlv__listPaddingTop=8;
		public static final int superlistview_superlv__listSelector=0;
		public static final int superlistview_superlv__moreProgress=2;
        public static final int superlistview_superlv__progress=3;
        public static final int superlistview_superlv__scrollbarStyle=12;
        public static final int superlistview_superlv_mainLayoutID=13;
		public static final int[] ActionBar = { 0x7f010002, 0x7f010004,
				0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
				0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
				0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
				0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
				0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f0100c1 };
		public static final int[] ActionBarLayout = { 0x010100b3 };
		public static final int[] ActionMenuItemView = { 0x0101013f };
		public static final int[] ActionMenuView = {};
		public static final int[] ActionMode = { 0x7f010002, 0x7f010008,
				0x7f010009, 0x7f01000d, 0x7f01000f, 0x7f01001d };
		public static final int[] ActivityChooserView = { 0x7f01001e,
				0x7f01001f };
		public static final int[] CardView = { 0x7f010020, 0x7f010021,
				0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
				0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a };
		public static final int[] CircleFlowIndicator = { 0x7f01002b,
				0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
				0x7f010031, 0x7f010032, 0x7f010033 };
		public static final int[] CircleImageView = { 0x7f010034, 0x7f010035 };
		public static final int[] CompatTextView = { 0x7f010036 };
		public static final int[] CropImageView = { 0x7f010037, 0x7f010038,
				0x7f010039, 0x7f01003a };
		public static final int[] Dialog = { 0x7f01003b, 0x7f01003c,
				0x7f01003d, 0x7f01003e };
		public static final int[] DrawerArrowToggle = { 0x7f01003f,
				0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044,
				0x7f010045, 0x7f010046 };
		public static final int[] LinearLayoutCompat = { 0x010100af,
				0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f01000c,
				0x7f010047, 0x7f010048, 0x7f010049 };
		public static final int[] LinearLayoutCompat_Layout = { 0x010100b3,
				0x010100f4, 0x010100f5, 0x01010181 };
		public static final int[] ListPopupWindow = { 0x010102ac, 0x010102ad };
		public static final int[] MenuGroup = { 0x0101000e, 0x010100d0,
				0x01010194, 0x010101de, 0x010101df, 0x010101e0 };
		public static final int[] MenuItem = { 0x01010002, 0x0101000e,
				0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df,
				0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
				0x0101026f, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d };
		public static final int[] MenuView = { 0x010100ae, 0x0101012c,
				0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131,
				0x7f01004e };
		public static final int[] PagerSlidingTabStrip = { 0x7f01004f,
				0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054,
				0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059 };
		public static final int[] PopupWindow = { 0x01010176, 0x7f01005a };
		public static final int[] PopupWindowBackgroundState = { 0x7f01005b };
		public static final int[] PullToRefresh = { 0x7f01005c, 0x7f01005d,
				0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062,
				0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067,
				0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c,
				0x7f01006d, 0x7f01006e };
		public static final int[] RoundedImageView = { 0x0101011d,
				0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073 };
		public static final int[] SearchView = { 0x010100da, 0x0101011f,
				0x01010220, 0x01010264, 0x7f010074, 0x7f010075, 0x7f010076,
				0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b,
				0x7f01007c, 0x7f01007d, 0x7f01007e };
		public static final int[] SlidingMenu = { 0x7f01007f, 0x7f010080,
				0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085,
				0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a,
				0x7f01008b, 0x7f01008c };
		public static final int[] Spinner = { 0x010100af, 0x010100d4,
				0x01010175, 0x01010176, 0x01010262, 0x010102ac, 0x010102ad,
				0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090 };
		public static final int[] SwitchCompat = { 0x01010124, 0x01010125,
				0x01010142, 0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094,
				0x7f010095, 0x7f010096, 0x7f010097 };
		public static final int[] SwitchCompatTextAppearance = { 0x01010095,
				0x01010098, 0x7f010036 };
		public static final int[] Theme = { 0x01010057, 0x010100ae,
				0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c,
				0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1,
				0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6,
				0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab,
				0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0,
				0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5,
				0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba,
				0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf,
				0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3, 0x7f0100c4,
				0x7f0100c5, 0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9,
				0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce,
				0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3,
				0x7f0100d4, 0x7f0100d5, 0x7f0100d6, 0x7f0100d7, 0x7f0100d8,
				0x7f0100d9, 0x7f0100da, 0x7f0100db, 0x7f0100dc, 0x7f0100dd,
				0x7f0100de, 0x7f0100df, 0x7f0100e0, 0x7f0100e1, 0x7f0100e2,
				0x7f0100e3, 0x7f0100e4, 0x7f0100e5, 0x7f0100e6, 0x7f0100e7,
				0x7f0100e8, 0x7f0100e9 };
		public static final int[] Toolbar = { 0x010100af, 0x01010140,
				0x7f010004, 0x7f010007, 0x7f010017, 0x7f010018, 0x7f010019,
				0x7f01001a, 0x7f01001c, 0x7f0100ea, 0x7f0100eb, 0x7f0100ec,
				0x7f0100ed, 0x7f0100ee, 0x7f0100ef, 0x7f0100f0, 0x7f0100f1,
				0x7f0100f2, 0x7f0100f3, 0x7f0100f4, 0x7f0100f5, 0x7f0100f6 };
		public static final int[] View = { 0x010100da, 0x7f0100f7, 0x7f0100f8 };
		public static final int[] ViewFlow={0x7f0100f9};
		public static final int[] ViewStubCompat = { 0x010100d0, 0x010100f2,
				0x010100f3 };
		public static final int[] supergridview = { 0x7f0100fa, 0x7f0100fb,
				0x7f0100fc };
		public static final int[] superlistview = { 0x7f0100fd, 0x7f0100fe,
				0x7f0100ff, 0x7f010100, 0x7f010101, 0x7f010102, 0x7f010103,
				0x7f010104, 0x7f010105, 0x7f010106, 0x7f010107, 0x7f010108,
				0x7f010109, 0x7f01010a };
	}

	public static final class style {
		public static final int CustomDialog = 0x7f0e0074;
		public static final int PopupAnimation = 0x7f0e007e;
		public static final int SpotsDialogDefault = 0x7f0e008b;
		public static final int dialog_animation = 0x7f0e0100;
	}

	public static final class string {
		public static final int crop__saving = 0x7f0d0018;
		public static final int crop__wait = 0x7f0d0019;
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0d003e;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0d003f;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0d0040;
		public static final int pull_to_refresh_pull_label = 0x7f0d0041;
		public static final int pull_to_refresh_refreshing_label = 0x7f0d0042;
		public static final int pull_to_refresh_release_label = 0x7f0d0043;
	}

	public static final class mipmap {
		public static final int default_ptr_flip = 0x7f030066;
		public static final int default_ptr_rotate = 0x7f030067;
		public static final int img_deletion_image = 0x7f0300e6;
		public static final int img_record_delete = 0x7f030102;
		public static final int img_recorde_ing = 0x7f030105;
		public static final int img_voice_point1 = 0x7f03010d;
		public static final int indicator_arrow = 0x7f030127;
		public static final int ling = 0x7f030129;
	}

	public static final class layout {
		public static final int crop__activity_crop = 0x7f040076;
		public static final int dialog_boder = 0x7f040078;
		public static final int dialog_progress = 0x7f04007c;
		public static final int dialog_select_date = 0x7f04007d;
		public static final int dialog_share = 0x7f04007e;
		public static final int dialog_take_photo = 0x7f04007f;
		public static final int dialog_update = 0x7f040080;
		public static final int image_show_popwindow_layout = 0x7f0400aa;
		public static final int pull_to_refresh_header_horizontal = 0x7f0400d1;
		public static final int pull_to_refresh_header_vertical = 0x7f0400d2;
		public static final int view_more_progress = 0x7f0400f2;
		public static final int view_progress = 0x7f0400f4;
		public static final int view_progress_gridview = 0x7f0400f5;
		public static final int view_progress_listview = 0x7f0400f6;
		public static final int view_recode = 0x7f0400f7;
		public static final int view_update_content = 0x7f0400f8;
	}

	public static final class id {
		public static final int btn_cancel = 0x7f0b01ea;
		public static final int btn_done = 0x7f0b01eb;
		public static final int cancel = 0x7f0b01ff;
		public static final int content = 0x7f0b00bb;
		public static final int crop_image = 0x7f0b01e9;
		public static final int date_picker = 0x7f0b01f5;
		public static final int empty=0x7f0b031c;
		public static final int fl_inner = 0x7f0b02ef;
		public static final int image_mactch_screen = 0x7f0b0286;
		public static final int more_progress=0x7f0b031a;
        public static final int numerical=0x7f0b0321;
		public static final int pictures = 0x7f0b01fc;
		public static final int progress = 0x7f0b01f4;
		public static final int ptr_layout=0x7f0b031b;
        public static final int pull_to_refresh_image = 0x7f0b02f0;
		public static final int pull_to_refresh_progress = 0x7f0b02f1;
		public static final int pull_to_refresh_sub_text = 0x7f0b02f3;
		public static final int pull_to_refresh_text = 0x7f0b02f2;
		public static final int recode_anim = 0x7f0b031d;
		public static final int recode_state = 0x7f0b031f;
		public static final int recode_time = 0x7f0b031e;
		public static final int recode_title = 0x7f0b0320;
		public static final int selected_view = 0x7f0b0019;
		public static final int share_qq = 0x7f0b01f7;
		public static final int share_qzone = 0x7f0b01f8;
		public static final int share_wechat = 0x7f0b01f9;
		public static final int share_wechatcoment = 0x7f0b01fa;
		public static final int takePhoto = 0x7f0b007b;
		public static final int title = 0x7f0b0051;
		public static final int titleDivier = 0x7f0b01ed;
		public static final int titleParent = 0x7f0b01ec;
		public static final int updateContent = 0x7f0b0202;
		public static final int updateGo = 0x7f0b0205;
		public static final int updateOut = 0x7f0b0204;
		public static final int updateProgress = 0x7f0b0203;
		public static final int updateSize = 0x7f0b0201;
		public static final int updateVersion = 0x7f0b0200;
	}

	public static final class drawable {
		public static final int anim_recode_ing = 0x7f020038;
		public static final int background_tab = 0x7f02003b;
		public static final int indicator_bg_bottom = 0x7f0200e1;
		public static final int indicator_bg_top = 0x7f0200e2;
		public static final int spot = 0x7f020111;
	}

	public static final class dimen {
		public static final int indicator_internal_padding = 0x7f0a003c;
		public static final int indicator_right_padding = 0x7f0a003d;
		public static final int progress_width = 0x7f0a0061;
		public static final int spot_size = 0x7f0a0064;
	}

	public static final class attr {
		public static final int cropImageStyle = 0x7f010000;
	}

	public static final class anim {
		public static final int slide_in_from_bottom = 0x7f05001f;
		public static final int slide_in_from_top = 0x7f050020;
		public static final int slide_out_to_bottom = 0x7f050021;
		public static final int slide_out_to_top = 0x7f050022;
	}
}
