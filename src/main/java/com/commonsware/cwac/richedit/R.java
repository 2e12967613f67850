package com.commonsware.cwac.richedit;

public final class R {
	public static final class drawable {
		public static final int ic_action_format_dark = 0x7f02008d;
	}

	public static final class id {
		public static final int cwac_richedittext_bold = 0x7f0b0368;
		public static final int cwac_richedittext_center = 0x7f0b0366;
		public static final int cwac_richedittext_effects = 0x7f0b036a;
		public static final int cwac_richedittext_fonts = 0x7f0b036b;
		public static final int cwac_richedittext_format = 0x7f0b0361;
		public static final int cwac_richedittext_italic = 0x7f0b0369;
		public static final int cwac_richedittext_mono = 0x7f0b0364;
		public static final int cwac_richedittext_normal = 0x7f0b0365;
		public static final int cwac_richedittext_opposite = 0x7f0b0367;
		public static final int cwac_richedittext_sans = 0x7f0b0363;
		public static final int cwac_richedittext_serif = 0x7f0b0362;
		public static final int cwac_richedittext_strike = 0x7f0b035e;
		public static final int cwac_richedittext_subscript = 0x7f0b0360;
		public static final int cwac_richedittext_superscript = 0x7f0b035f;
		public static final int cwac_richedittext_underline = 0x7f0b035d;
	}

	public static final class menu {
		public static final int cwac_richedittext_effects = 0x7f0a0004;
		public static final int cwac_richedittext_entry = 0x7f0a0005;
		public static final int cwac_richedittext_fonts = 0x7f0a0006;
		public static final int cwac_richedittext_lines = 0x7f0a0007;
		public static final int cwac_richedittext_main = 0x7f0a0008;
	}

	public static final class string {
		public static final int hello = 0x7f070008;
		public static final int app_name = 0x7f070009;
		public static final int bold = 0x7f07000a;
		public static final int center = 0x7f070018;
		public static final int effects = 0x7f070013;
		public static final int fonts = 0x7f070014;
		public static final int format = 0x7f070015;
		public static final int italic = 0x7f07000b;
		public static final int lines = 0x7f070016;
		public static final int mono = 0x7f070012;
		public static final int normal = 0x7f070017;
		public static final int opposite = 0x7f070019;
		public static final int sans = 0x7f070010;
		public static final int serif = 0x7f070011;
		public static final int strikethrough = 0x7f07000d;
		public static final int subscript = 0x7f07000f;
		public static final int superscript = 0x7f07000e;
		public static final int underline = 0x7f07000c;
	}
}
