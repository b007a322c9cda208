package com.zaltavia.statistics.callback;

/**
 * 任务控制接口
 *
 * 定义了启动、停止、刷新等方法
 */
public abstract class TaskController {

    public abstract void start();

    public abstract void setInterval(int interval);

    public abstract void stop();

    public abstract void refresh();
}
