// Stand-in for the host framework's download detail table: kept in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {
    private final Map<Long, DownloadListDetail> details = new ConcurrentSkipListMap<>();
    private final AtomicLong ids = new AtomicLong();

    public void save(DownloadListDetail detail) {
        if (detail.getId() == null) {
            detail.setId(ids.incrementAndGet());
        }
        details.put(detail.getId(), detail);
    }

    public List<DownloadListDetail> selectByRefId(long taskId) {
        List<DownloadListDetail> result = new ArrayList<>();
        for (DownloadListDetail detail : details.values()) {
            if (detail.getTaskId() == taskId) {
                result.add(detail);
            }
        }
        return result;
    }

    public void deleteAll(List<Long> ids) {
        for (Long id : ids) {
            deleteById(id);
        }
    }

    public void deleteById(Long id) {
        details.remove(id);
    }
}
