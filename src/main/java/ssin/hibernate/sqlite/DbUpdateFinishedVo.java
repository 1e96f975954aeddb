/*
 * Records the outcome of one finished job under that job's id. It compares equal to any other
 * record with the same id, whatever its success flag. The one-argument constructor builds a search
 * key, which isJobFinished passes to indexOf to find the record the worker added.
 */
package ssin.hibernate.sqlite;

public class DbUpdateFinishedVo {

	private int jobUuid;
	private boolean succ;
	
	public DbUpdateFinishedVo(int jobuuid) {
		super();
		this.jobUuid = jobuuid;
		// Defaults to failure; this form is used only as a lookup key.
		this.succ = false;
	}
	
	public DbUpdateFinishedVo(int jobuuid,boolean succ) {
		super();
		this.jobUuid = jobuuid;
		this.succ = succ;
	}

	public int getJobUuid() {
		return jobUuid;
	}

	public void setJobUuid(int jobUuid) {
		this.jobUuid = jobUuid;
	}

	public boolean isSucc() {
		return succ;
	}

	public void setSucc(boolean succ) {
		this.succ = succ;
	}

	@Override
	public boolean equals(Object obj){
		//true 表明相同;
		boolean flag = false;
		//只有是此类的对象才比较，否则false	
		if(obj instanceof DbUpdateFinishedVo){
			DbUpdateFinishedVo other = (DbUpdateFinishedVo) obj;
			
			//根据uuid匹配(值相同,认为相同)
			if(other.getJobUuid()==this.getJobUuid()){
				flag = true;
			}
		}				
		return flag;
	}
}
