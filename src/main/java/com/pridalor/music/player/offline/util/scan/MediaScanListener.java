/*
 * Callbacks through which MediaFileScanTask gates, reports and ends a storage scan.
 */
package com.pridalor.music.player.offline.util.scan;

public interface MediaScanListener {
    void    onStart();
    void    onFileFound(String file, int index);  // 扫描到的文件数量
    void    onFinished();
    boolean canStart();  // 限制开始条件
}
