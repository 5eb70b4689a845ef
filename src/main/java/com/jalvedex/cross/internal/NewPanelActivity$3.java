package com.jalvedex.cross.internal;

import android.graphics.BitmapFactory;

import com.jalvedex.cross.cache.FileCache;
import com.jalvedex.cross.net.HttpGetTask;
import com.jalvedex.cross.core.NetUtils;

final class NewPanelActivity$3 extends Thread {
	final NewPanelActivity this$0;
	final FileCache cache;
	final String path;
	final int index;

	NewPanelActivity$3(NewPanelActivity paramNewPanelActivity, FileCache paramFileCache, String paramString, int paramInt) {
		super();
		this.this$0 = paramNewPanelActivity;
		this.cache = paramFileCache;
		this.path = paramString;
		this.index = paramInt;
	}

	public void run() {
		if (!this.cache.exists(this.path)) {
			HttpGetTask localHttpGetTask = new HttpGetTask(NetUtils.toUrl(Config2.HOST + this.path));
			localHttpGetTask.callback = new NewPanelActivity$3$1(this);
			localHttpGetTask.run();
			return;
		}
		byte[] arrayOfByte = this.cache.read(this.path);
		this.this$0.images[this.index] = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
		this.this$0.handler.post(new NewPanelActivity$3$2(this));
	}
}
