package eldelor.jce.provider;

/**
 * 라이센스의 호스트 아이디/기간 검사 실패
 */
public class HostidException extends Exception
{
	private static final long serialVersionUID = 1L;

	public HostidException(String msg)
	{
		super(msg);
	}
}
