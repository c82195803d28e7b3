package cn.valririo.www.download;

/**
 * 下载完成后的Event
 */
public class DownloadCompleteEvent {
}
