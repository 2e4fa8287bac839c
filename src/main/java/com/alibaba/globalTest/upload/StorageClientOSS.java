/*
 * Wraps one OSSClient, built in the constructor from an endpoint and fixed id and key fields, and
 * shared by every method. Each method forwards to a single client call, except listing, which
 * loops over pages. Folders are not real. A zero-byte object whose key ends in "/" marks one, and
 * uploads into it prefix the key with the folder name. Callers invoke stopClient when done, as
 * Work does after uploading.
 */
package com.alibaba.globalTest.upload;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

/**
 * StorageClient based on OSS. 支持region = oss-cn-shanghai
 */

public class StorageClientOSS {

    /**
     * After stopClient this client has been shut down, and the object has no way to create a new
     * one.
     */
    OSSClient ossClient;
    /**
     * Requests go to the endpoint in the system property ossHost, else to the Shanghai region.
     */
    String ossHost = System.getProperty("ossHost", "http://oss-cn-shanghai.aliyuncs.com");
    String ossId = "YOUR_ACCESS_KEY_ID";
    String ossKey = "YOUR_ACCESS_KEY_SECRET";

    public StorageClientOSS() {
        // Field initializers run before this body, so the host, id and key are already set here.
        ossClient = new OSSClient(ossHost, ossId, ossKey);
    }

    public boolean isbucketExist(String bucket) {
        return ossClient.doesBucketExist(bucket);
    }

    public boolean isFileExist(String bucket, String file) {
        return ossClient.doesObjectExist(bucket, file);
    }

    public PutObjectResult uploadFile(String bucket, File localFile, String folder) {
        // Only the file name is kept, so /tmp/x/a.png with folder f becomes key f/a.png.
        return ossClient.putObject(bucket, folder + "/" + localFile.getName(), localFile);
    }

    public PutObjectResult uploadFile(String bucket, File localFile) {
        // The object sits at the bucket root under the bare file name.
        return ossClient.putObject(bucket, localFile.getName(), localFile);
    }

    public ObjectMetadata downLoadFile(String bucket, String remoteFile, String localFile) {
        // Writes the object's content to the local path and returns its metadata.
        return ossClient.getObject(new GetObjectRequest(bucket, remoteFile), new File(localFile));
    }

    public void stopClient() {
        ossClient.shutdown();
    }

    /**
     * Arguments are folder then bucket, the reverse of uploadFile.
     */
    public PutObjectResult createFolder(String folder, String bucket) {
        // 文件夹名
        String keySuffixWithSlash = folder + "/";
        // 创建文件夹
        return ossClient.putObject(bucket, keySuffixWithSlash, new ByteArrayInputStream(new byte[0]));

    }

    /**
     * The prefix is matched as given, so "abc" also lists keys under "abcd/".
     */
    public List<OSSObjectSummary> listFolderContent(String bucket, String folder) {

        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucket);
        listObjectsRequest.setPrefix(folder);
        ObjectListing listing = ossClient.listObjects(listObjectsRequest);
        // The first page's list is the one extended and returned.
        List<OSSObjectSummary> summaries = listing.getObjectSummaries();
        // Each call returns one page; setting the marker to nextMarker makes the next request
        // resume after the last key already listed.
        while (listing.isTruncated()) {
            listObjectsRequest.setMarker(listing.getNextMarker());
            listing = ossClient.listObjects(listObjectsRequest);
            summaries.addAll(listing.getObjectSummaries());
        }
        return summaries;

    }
}
