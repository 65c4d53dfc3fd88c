package cn.com.obretec.smartedu.aiclass.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's print: PrintUtil hands the downloaded file to the print framework through
 * FilePrintAdapter, which writes the file's bytes into the print job. Robolectric has no print
 * service, so the framework's write call is made here.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePrintAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheFileIntoThePrintJob() throws Exception {
        File doc = tmp.newFile("notes.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 lesson notes".getBytes("UTF-8"));
        File job = tmp.newFile("job.out");
        final boolean[] finished = {false};
        ParcelFileDescriptor out = ParcelFileDescriptor.open(job, ParcelFileDescriptor.MODE_WRITE_ONLY);
        new FilePrintAdapter(doc.getPath()).onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finished[0] = true;
                    }
                });
        assertTrue(finished[0]);
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(job.toPath()));
    }
}
