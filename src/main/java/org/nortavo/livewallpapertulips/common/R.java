package org.nortavo.livewallpapertulips.common;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static final int facebook = 2131165268;

		public static final int googleplus = 2131165269;

		public static final int icon = 2131165281;

		public static final int twitter = 2131165297;
	}

	public static final class id {
		private id() {}

		public static final int about_content = 2131230726;

		public static final int btnFullVersion = 2131230756;

		public static final int btnWebSite = 2131230757;
	}

	public static final class layout {
		private layout() {}

		public static final int about = 2131361820;

		public static final int main = 2131361822;
	}

	public static final class string {
		private string() {}

		public static final int about_title = 2131492903;

		public static final int about_value = 2131492904;

		public static final int app_name = 2131492905;

		public static final int full_version = 2131492913;

		public static final int select_wallpaper = 2131492928;

		public static final int setting_share = 2131492948;

		public static final int setting_share_description = 2131492949;

		public static final int share_subject = 2131492952;

		public static final int share_text = 2131492953;

		public static final int site_url = 2131492954;

		public static final int web_site = 2131492956;
	}
}
