package com.quarevo.shiyan;

import android.widget.Button;
import android.widget.TextView;

import com.quarevo.shiyan.activity.BeautyReportActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;

import org.junit.Test;

import java.io.File;

import javax.imageio.ImageIO;

import stub.server.Faces;

import static org.junit.Assert.assertEquals;

public class BeautyTest extends AppTestBase {

    @Test
    public void beautyScoreFromPickedPhoto() throws Exception {
        TabLayoutActivity main = startMain();
        File photo = photo("me", 300, 400, 0xC89070);
        Button take = main.findViewById(R.id.takePhotoBtn);
        take.performClick();
        idle();
        click(dialog(), "相册");
        grantPermissions(main);
        returnPickedPhoto(main, photo);
        waitFor("compressed photo", () -> "查看颜值报告".contentEquals(take.getText()));

        take.performClick();
        waitForNext(main);
        BeautyReportActivity report = next(main, BeautyReportActivity.class);
        Faces faces = Faces.of(ImageIO.read(photo));
        assertEquals(faces.beauty + " 分", ((TextView) report.findViewById(R.id.report_beauty)).getText().toString());
    }
}
