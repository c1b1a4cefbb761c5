/*
 * Generates 64-bit IDs that grow with time. Each ID holds the milliseconds since a fixed start
 * point shifted left 22 bits, a 10-bit worker ID shifted 12 bits, and a 12-bit per-millisecond
 * sequence in the low bits. nextId is synchronized because it updates the shared sequence and
 * lastTimestamp, and it reads the worker ID from the properties on each call. parseId splits an ID
 * back into those fields.
 */
package com.cyvonix.web.template;

import com.cyvonix.web.config.IdWorkerProperties;
import com.cyvonix.web.model.IdDetails;

import java.util.Date;

/**
 * ID 生成器模板类。
 */
public class IdWorkerTemplate {

    /**
     * 时间戳起始点（默认 2010-01-01 00:00:00,000）。
     */
    private static final long startTime = 1262275200000L;
    /**
     * 工作器 ID 所用位数（10 位）。
     */
    private static final int workerIdBits = 10;
    /**
     * 最大工作器 ID。
     */
    private static final long maxWorkerId = (1L << workerIdBits) - 1;
    /**
     * 序列所用位数（12 位）。
     */
    private static final int sequenceBits = 12;
    /**
     * 工作器 ID 向左位移。
     */
    private static final int workerIdShift = sequenceBits;
    /**
     * 时间戳向左位移。
     */
    private static final int timestampShift = workerIdBits + sequenceBits;
    /**
     * 序列掩码（用于限制序列范围）。
     */
    private static final long sequenceMask = (1L << sequenceBits) - 1;

    /**
     * 当前毫秒内的序列。
     */
    private long sequence = 0L;
    /**
     * 上一次生成 ID 的时间戳。
     */
    private long lastTimestamp = -1L;
    /**
     * IdWorker 属性配置类。
     */
    private IdWorkerProperties idWorkerProperties;

    /**
     * The properties object is kept rather than its value, so a worker ID changed later is used by
     * the next call.
     */
    public IdWorkerTemplate(IdWorkerProperties idWorkerProperties) {
        this.idWorkerProperties = idWorkerProperties;
    }

    public synchronized long nextId() {
        long workerId = idWorkerProperties.getWorkerId();
        // 检查工作器 ID 范围。
        if (0 > workerId || workerId > maxWorkerId) {
            throw new RuntimeException(String.format(
                    "Worker Id can't be greater than %d or less than 0", maxWorkerId
            ));
        }

        long timestamp = timeGen();
        // 后退检查。
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(String.format(
                    "Clock moved backwards. Refusing to generate id for %d milliseconds",
                    lastTimestamp - timestamp)
            );
        }

        if (lastTimestamp == timestamp) {
            // 计算序列。
            sequence = (sequence + 1) & sequenceMask;
            // The sequence wraps after 4096 IDs in one millisecond (4095 + 1 masked gives 0), so
            // the call spins to the next millisecond and uses sequence 0 there.
            if (sequence == 0) {
                timestamp = tillNextMillis(lastTimestamp);
            }
        } else {
            // 重置序列。
            sequence = 0L;
        }

        lastTimestamp = timestamp;
        // Example: an offset of 1000 ms, worker 3 and sequence 5 give 4194304000 | 12288 | 5 =
        // 4194316293.
        return ((timestamp - startTime) << timestampShift)
                | (workerId << workerIdShift) | sequence;
    }

    public IdDetails parseId(long id) {
        return new InternalIdDetails(id);
    }

    /**
     * 获取下一毫秒（阻塞算法）。
     *
     * @param lastTimestamp 上一次生成 ID 的时间戳
     */
    private long tillNextMillis(long lastTimestamp) {
        long timestamp = timeGen();
        // Busy-waits, still inside synchronized nextId, until the clock passes the given
        // millisecond.
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }

    /**
     * 获取当前毫秒时间戳。
     */
    private long timeGen() {
        return System.currentTimeMillis();
    }

    /**
     * 内部 ID 详情。
     */
    private static class InternalIdDetails implements IdDetails {

        private long id;
        private long workerId;
        private Date timestamp;
        private long sequence;

        InternalIdDetails(long id) {
            this.id = id;

            // Digits are cut from the right: the last 12 give the sequence and the 10 before them
            // give the worker ID, so 4194316293 yields sequence 5, worker 3 and a time 1000 ms
            // after the start point.
            String ids = Long.toBinaryString(id);
            int len = ids.length();
            // 序列
            sequence = Long.parseLong(ids.substring(len - sequenceBits, len), 2);
            // 工作器 ID
            workerId = Long.parseLong(ids.substring(len - timestampShift, len - sequenceBits), 2);
            // 时间戳
            timestamp = new Date(startTime + (id >> timestampShift));
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public long getWorkerId() {
            return workerId;
        }

        @Override
        public Date getTimestamp() {
            return timestamp;
        }

        @Override
        public long getSequence() {
            return sequence;
        }

    }

}
