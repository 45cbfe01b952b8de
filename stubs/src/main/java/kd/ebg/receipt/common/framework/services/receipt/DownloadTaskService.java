// Stand-in for the host framework's download task table: kept in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public class DownloadTaskService {
    private final Map<Long, DownloadListTask> tasks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    public void save(DownloadListTask task) {
        if (task.getId() == 0) {
            task.setId(ids.incrementAndGet());
        }
        tasks.put(task.getId(), task);
    }

    public DownloadListTask findById(long id) {
        return tasks.get(id);
    }
}
