/*
 * Runs a subclass's work in a loop on its own thread. run calls beforeStart once, then repeats
 * process followed by a sleep whose length comes from sleepm, until stop is set. It then calls
 * afterStop and unregisters the thread from CommThreadGroup. Exceptions from the three hooks are
 * logged and do not end the loop. startIt and stopIt flip the volatile stop flag the loop checks,
 * and wakeupIt interrupts the sleep so the next process call comes early.
 */
package ssin.util;

/**
 * 线程，简单通信用：指定间隔的读取/写入周期。
 * <p>
 * 定义一个模板类。
 * <p>
 * 线程通信的思路：用队列。
 * <p>
 * 子线程必须继承当前类，实现处理功能：{@link #process}。
 * <br>
 * {@link #run()}开始后，先执行环境初始化方法{@link #beforeStart}。
 * <br>
 * 按照sleepm的设定，执行循环任务。
 * <br>
 * 退出后，执行清理方法{@link #afterStop}，并从管理器中移除。
 * <p>
 * 初始化、启动、停止时打印日志。
 */
public abstract class CommThread extends Thread {
    
    /**
     * Counter for default names: the first unnamed thread is CommThread1.
     */
    public static int COMM_THREAD_ID = 0;

    /**
     * Stays true until startIt. After stopIt sets it again, the loop exits the next time it
     * checks.
     */
    protected volatile boolean stop;   //默认停止

    /**
     * 当前线程是否进入sleep状态。
     * 管理者在达到一定条件时，可据此唤醒子线程。
     */
    protected volatile boolean sleepflag = false;
    
    /**
     * 线程休眠间隔。默认100毫秒。
     * 大于0，休眠毫秒，到时间就会继续process。
     * 等于0，就只休息1毫秒。
     * 负数，就休眠10000秒，除非手动唤醒。
     */
    protected long sleepm = -1;

    protected String desc;
    
    protected CommThread() {
        super("CommThread" + (++COMM_THREAD_ID));
        sleepm = 100;
        stop = true;
        sleepflag = false;
        Log.info("CommThread " + getName() + " init success.", getClass());
        // A thread is built stopped with a 100 ms period. Registration uses the thread name, so a
        // name already in CommThreadGroup leaves this thread unregistered.
        CommThreadGroup.getInstance().beManaged(this);
    }
    
    protected CommThread(String name) {
        super(name);
        sleepm = 100;
        stop = true;
        sleepflag = false;
        Log.info("CommThread " + getName() + " init success.", getClass());
        CommThreadGroup.getInstance().beManaged(this);
    }

    /**
     * 每个线程都有自己的事情。
     * 这是一个模板，
     * 用于清晰的编写代码。
     */
    public void run() {
        try {
            beforeStart();
        } catch (Exception e) {
            Log.error(e, getClass());
        }
        // stop is checked only between cycles, so stopIt takes effect after the current process
        // call and its sleep finish.
        while(! stop) {
            try {
                process();
            } catch (Exception e) {
                Log.error(e, getClass());
            }
            
            if(sleepm > 0) {
                sleepflag = true;
                // An interrupt from wakeupIt lands in the empty catch, which ends the sleep early
                // and goes straight to the next cycle.
                try {
                    sleep(sleepm);
                }catch (InterruptedException ie) {
                }
                sleepflag = false;
            }else if(sleepm == 0) {
                sleepflag = true;
                try {
                    // sleepm is 0 here, so this sleeps 1 ms and yields the processor between
                    // cycles.
                    sleep(sleepm+1);
                }catch (InterruptedException ie) {
                }
                sleepflag = false;
            }else if(sleepm < 0){
                sleepflag = true;
                try {
                    // 10000000 ms is 10000 seconds, so in practice the loop waits for wakeupIt.
                    sleep(10000000);
                }catch (InterruptedException ie) {
                }
                sleepflag = false;
            }
            
        }
        try {
            afterStop();
        } catch (Exception e) {
            Log.error(e, getClass());
        }
        // Unregistering last means the group still lists the thread while afterStop runs.
        CommThreadGroup.getInstance().removeAThread(this);
    }
    
    /**
     * 子类都应该重写，以使用自己的资源。
     * 首次不需要sleep。
     * 如果需要，在预初始化代码最后，添加sleep代码即可。
     */
    protected abstract void beforeStart();

    /**
     * 子类都应该重写，以使用自己的资源。
     * 每次执行完后sleep。
     */
    protected abstract void process();
    
    /**
     * 子类都应该重写，以使用自己的资源。
     * 结束时不需要sleep。
     */
    protected abstract void afterStop();
    
    public void startIt() {
        // Only a stopped thread is started. stop is cleared before start so that run's loop sees
        // it as false.
        if(stop) {
            stop = false;
            start();
            Log.info("CommThread " + getName() + " start running.", getClass());
        }
    }
    
    public void stopIt() {
        if(! stop) {
            stop = true;
            Log.info("CommThread " + getName() + " stop running.", getClass());
        }
    }
    
    public void setSleepMillis(long sleepm) {
        this.sleepm = sleepm;
    }
    
    public long getSleepMillis() {
        return this.sleepm;
    }
    
    public void wakeupIt() {
        // Interrupts only when sleepflag shows the loop in its sleep phase, which keeps this call
        // aimed at the sleep rather than at process.
        if(sleepflag) {
            this.interrupt();   //尽量设定一个合理的休眠周期即可，不需要手动唤醒
        }
    }
    
    public boolean isItStop() {
        return stop;
    }
    
    public boolean isItSleep() {
        return sleepflag;
    }
    
    /**
     * Blocks the calling thread on this object's monitor until notifyIt. An interrupt is logged
     * and the method returns.
     */
    public void waitIt() {
        try {
            synchronized(this) {
                this.wait();
            }
        }catch(InterruptedException ie) {
            Log.error(ie, getClass());
        }
        
    }
    
    public void notifyIt() {
        synchronized(this) {
            this.notify();
        }
    }
    
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
