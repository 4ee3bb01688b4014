package com.tortatix.mini.updateengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.melmemex.icefire.IceFireApp;
import com.tortatix.zt3D.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A build whose update_need_select asks to choose the update address. */
	public static class SelectingApp extends IceFireApp {
		@Override
		public Resources getResources() {
			final Resources base = super.getResources();
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String getString(int id) {
					return id == R.string.update_need_select ? "1" : base.getString(id);
				}
			};
		}
	}

	@Test
	public void resourceIdsAreFoundByNameInTheAppsR() {
		IceFireApp app = Robolectric.buildActivity(IceFireApp.class).get();
		assertEquals(R.string.exittip, app.getUpdateResourceId("R.string.exittip"));
		assertEquals(R.id.textViewPercent, app.getUpdateResourceId("R.id.textViewPercent"));
		assertEquals(0, app.getUpdateResourceId("R.string.no_such_string"));
	}

	@Test
	public void theUpdateAddressIsChosenUntilTheChoiceIsSaved() {
		Robolectric.buildActivity(SelectingApp.class).get();
		new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/updatetype").delete();
		assertTrue(UpdateEngineActivity.needToSelectUpdateUrl());
		UpdateEngineActivity.saveHaveSelectUpdateUrl();
		assertFalse(UpdateEngineActivity.needToSelectUpdateUrl());
	}

	@Test
	public void checkMD5ComparesWithTheRecordedSum() throws Exception {
		File file = dir.newFile("a.txt");
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		File md5 = dir.newFile("a.md5");
		Files.write(md5.toPath(), "900150983cd24fb0d6963f7d28e17f72\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(UpdateEngineActivity.CheckMD5(file.getPath(), md5.getPath()));
		Files.write(md5.toPath(), "900150983cd24fb0d6963f7d28e17f73".getBytes(StandardCharsets.UTF_8));
		assertFalse(UpdateEngineActivity.CheckMD5(file.getPath(), md5.getPath()));
		assertFalse(UpdateEngineActivity.CheckMD5(file.getPath(), md5.getPath() + ".none"));
	}

	@Test
	public void unzipRefusesAnEntryOutsideItsTarget() throws Exception {
		File target = dir.newFolder("target");
		assertTrue(UpdateEngineActivity.unZipFileToTargetDir(zip("inside", "res/a.txt"), target.getPath()));
		assertTrue(new File(target, "res/a.txt").isFile());
		assertFalse(UpdateEngineActivity.unZipFileToTargetDir(zip("outside", "../evil.txt"), target.getPath()));
		assertFalse(new File(dir.getRoot(), "evil.txt").exists());
	}

	private String zip(String name, String entry) throws Exception {
		File zip = new File(dir.getRoot(), name + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(1);
		}
		return zip.getPath();
	}
}
