/*
 * Uploads the .cookie, .html and .png files found under sourceRoot/screenshots to an OSS bucket,
 * then posts the build details as JSON to a callback URL. It reads ten positional arguments and
 * builds a taskId from pipelineId, buildId and stageId, which names the remote folder. The folder
 * marker is created before any upload. The client is shut down before the callback is sent.
 */
package com.alibaba.globalTest;

import com.alibaba.globalTest.upload.StorageClientOSS;
import com.alibaba.globalTest.util.Directory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class Work {

    public static void main(String[] args) {

        // At least ten arguments are required; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown before anything is uploaded.
        String bucket = args[0];
        String url = args[1];
        String branchId = args[2];
        String repo = args[3];
        String buildId = args[4];
        String pipelineId = args[5];
        String sourceRoot = args[6];
        String empId = args[7];
        String commitId = args[8];
        String stageId = args[9];

        // 其余的字段定义
        String taskId = "0_" + pipelineId + "_" + buildId + "_" + stageId;
        String filesFolder = sourceRoot + "/screenshots";

        StorageClientOSS storageClientOSS = new StorageClientOSS();

        List<File> filesHtml = Directory.walk(filesFolder, ".*\\.html").files;
        List<File> filesCookie = Directory.walk(filesFolder, ".*\\.cookie").files;
        List<File> filesPng = Directory.walk(filesFolder, ".*\\.png").files;

        // Files go up in cookie, HTML, PNG order; keys use only the file name, so a later file
        // with the same name overwrites an earlier one.
        List<File> files = new ArrayList<File>();
        files.addAll(filesCookie);
        files.addAll(filesHtml);
        files.addAll(filesPng);

        // With pipelineId 7, buildId 12 and stageId 3, the folder is 0_7_12_3/ and a.png lands at
        // 0_7_12_3/a.png.
        storageClientOSS.createFolder(taskId, bucket);

        try {
            for (File file: files) {
                storageClientOSS.uploadFile(bucket, file, taskId);
            }
        } finally {
            // Runs even if an upload throws, but that exception then propagates and the callback
            // is never sent.
            storageClientOSS.stopClient();
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("branchId", branchId);
        jsonObject.put("repo", repo);
        jsonObject.put("buildId", buildId);
        jsonObject.put("pipelineId", pipelineId);
        jsonObject.put("sourceRoot", sourceRoot);
        jsonObject.put("empId", empId);
        jsonObject.put("commitId", commitId);
        jsonObject.put("stageId", stageId);
        jsonObject.put("taskId", taskId);
        try {
            // A failed callback is only printed, so the program still ends normally.
            CallBackRequest.postJsonUsingHttpClient(url, jsonObject.toString());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }


    }

}
