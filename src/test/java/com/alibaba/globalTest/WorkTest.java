/*
 * Integration tests drive Work.main and StorageClientOSS against the in-memory OSS stub, which
 * runs once for the whole class as a child Java process with the single bucket work. The stub's
 * first output line is its endpoint, kept in the ossHost system property, and its later lines are
 * callback bodies.
 */
package com.alibaba.globalTest;

import static org.junit.Assert.*;

import com.alibaba.globalTest.upload.StorageClientOSS;
import com.aliyun.oss.model.OSSObjectSummary;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class WorkTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static Process stub;
    static BufferedReader stubOut;
    static StorageClientOSS client;

    @BeforeClass
    public static void startStub() throws IOException {
        // The stub is started from source by a relative path, so the tests must run from the
        // project root; port 0 lets the stub pick a free port.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/OssStub.java", "0", "work").start();
        stubOut = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        // Blocks until the stub prints its endpoint, so the client is built only once the server
        // is up.
        System.setProperty("ossHost", stubOut.readLine());
        client = new StorageClientOSS();
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
    }

    /**
     * The timeout bounds the blocking readLine below if no callback arrives.
     */
    @Test(timeout = 20000)
    public void mainUploadsScreenshotsAndPostsCallback() throws Exception {
        File root = folder.newFolder();
        new File(root, "screenshots/sub").mkdirs();
        for (String name : new String[] {"a.png", "b.html", "sub/c.cookie", "d.txt"}) {
            new File(root, "screenshots/" + name).createNewFile();
        }
        Work.main(new String[] {"work", System.getProperty("ossHost"), "br", "re", "42", "7", "" + root, "em", "co", "3"});
        String keys = "";
        for (OSSObjectSummary summary : client.listFolderContent("work", "0_7_42_3")) {
            keys += summary.getKey() + " ";
        }
        // Only a.png, b.html and c.cookie are expected, so d.txt is left out and sub/c.cookie is
        // stored without its sub folder; the folder's own key comes first.
        assertEquals("0_7_42_3/ 0_7_42_3/a.png 0_7_42_3/b.html 0_7_42_3/c.cookie ", keys);
        assertEquals("{'branchId':'br','repo':'re','buildId':'42','pipelineId':'7','sourceRoot':'" + root
                + "','empId':'em','commitId':'co','stageId':'3','taskId':'0_7_42_3'}", stubOut.readLine().replace('"', '\''));
        // No screenshots, no callback server: main returns.
        Work.main(new String[] {"work", "http://127.0.0.1:1", "br", "re", "1", "1", root + "/none", "em", "co", "1"});
    }

    @Test
    public void clientUploadsChecksAndDownloads() throws Exception {
        assertTrue(client.isbucketExist("work"));
        assertFalse(client.isbucketExist("other"));
        File file = folder.newFile("x.png"), copy = folder.newFile();
        Files.write(file.toPath(), "png".getBytes());
        client.uploadFile("work", file, "up");
        client.uploadFile("work", file);
        assertTrue(client.isFileExist("work", "up/x.png") && client.isFileExist("work", "x.png"));
        assertFalse(client.isFileExist("work", "up/y.png"));
        client.downLoadFile("work", "up/x.png", "" + copy);
        assertEquals("png", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void listFolderContentReturnsEveryPage() throws Exception {
        File file = folder.newFile();
        client.createFolder("many", "work");
        for (int i = 0; i < 100; i++) {
            client.uploadFile("work", file, "many/" + i);
        }
        // One folder key plus 100 uploads gives 101, more than the stub's default page of 100
        // keys, so this passes only if every page is fetched.
        assertEquals(101, client.listFolderContent("work", "many/").size());
    }

    @Test(expected = Exception.class)
    public void stoppedClientRefusesCalls() {
        StorageClientOSS stopped = new StorageClientOSS();
        stopped.stopClient();
        stopped.isbucketExist("work");
    }
}
