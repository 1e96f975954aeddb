package ssin.hibernate.sqlite;

/**
 * 一个工作项（用到JobBean中），SqliteDbUpdator处理的操作都需要实现此接口
 */
public interface OneJob {

}
