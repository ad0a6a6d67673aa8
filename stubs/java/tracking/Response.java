// Stand-in for the tracker's response type, the result of the task whose success CampaignReloader handles.
package tracking;

public class Response {
}
