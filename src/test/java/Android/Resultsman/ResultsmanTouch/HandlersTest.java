/*
 * Feeds inline XML straight to the app's SAX handlers, with no server or database, and checks the
 * records each handler builds. Several tests give the same handler a second document to show which
 * state resets per document and which is replaced. The run and competitor handlers also put a
 * header row of trap titles ahead of the runs, which shifts each run's index up by one.
 */
package Android.Resultsman.ResultsmanTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

	/**
	 * Returns the handler it was given, so a call can be nested in another parse or the handler
	 * reused on a second document.
	 */
	static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness off, SAX parsers may pass an empty localName to startElement.
		// Turning it on keeps local names filled for handlers that match on them.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void eventListHandlerKeepsEventsAndSeasons() throws Exception {
		EventListHandler events = parse(new EventListHandler(), "<events><season year=\"2012\"/><season year=\"2011\"/>"
				+ "<event id=\"101\" title=\"Castle Hill Climb\"/><event id=\"102\" title=\"Airfield Sprint\"/></events>");
		assertEquals(2, events.TotalDownloadedEvents());
		assertEquals("102", events.EventRecord(1).getAsString("EventUID"));
		assertEquals("Airfield Sprint", events.EventRecord(1).getAsString("EventName"));
		assertEquals(2, events.Totalseasons());
		assertEquals("2011", events.SeasonRecord(1).getAsString("Year"));
		// This document has one season and no events. The event count drops to 0 and the seasons
		// are replaced, not appended, so 2010 sits at index 0.
		parse(events, "<events><season year=\"2010\"/></events>");
		assertEquals(0, events.TotalDownloadedEvents());
		assertEquals("2010", events.SeasonRecord(0).getAsString("Year"));
	}

	@Test
	public void compInfoHandlerReadsTheCompetitorAndItsRunsOncePerDocument() throws Exception {
		String xml = "<info><competitor number=\"7\" name=\"Anna Hart\" capacity=\"1275\" hcap=\"0\" vehicle=\"Mini\"/>"
				+ "<group id=\"1\" title=\"Road Cars\"/><event title=\"Castle\" t1=\"60ft\" t2=\"330ft\"/>"
				+ "<run no=\"7\" time=\"41.20\" s1=\"2.51\"/></info>";
		CompInfoHandler info = parse(new CompInfoHandler(), xml);
		assertEquals("Anna Hart", info.CompName);
		assertEquals("Mini", info.Vehicle);
		assertEquals("Road Cars", info.GroupTitle);
		assertEquals("Castle", info.EventTitle);
		// The two trap attributes, t1 and t2, give a count of 3, because the time counts as the
		// first trap.
		assertEquals(3, info.TrapCount);
		// Record 0 is a header, and t2's title lands in Trap3. Record 1 is the run, with its time
		// in Trap1 and s1 in Trap2.
		assertEquals("330ft", info.RunRecords().get(0).get("Trap3"));
		assertEquals("41.20", info.RunRecords().get(1).get("Trap1"));
		assertEquals("2.51", info.RunRecords().get(1).get("Trap2"));
		parse(info, xml);
		// The second parse of the same XML still gives 2, so runs are counted per document.
		assertEquals(2, info.RunCount);
		assertEquals(2, info.RunRecords().size());
	}

	@Test
	public void compListHandlerReadsCompetitorsAndTheGroupTitle() throws Exception {
		CompListHandler comps = parse(new CompListHandler(), "<comps><group name=\"A1\" title=\"Road Cars\"/>"
				+ "<comp id=\"11\" no=\"7\" fn=\"Anna\" ln=\"Hart\" v=\"Mini\" cc=\"1275\"/></comps>");
		assertEquals(1, comps.TotalDownloadedComps());
		assertEquals("11", comps.CompRecord(0).getAsString(CompListHandler.KEY_COMPUID));
		assertEquals("Hart", comps.CompRecord(0).getAsString(CompListHandler.KEY_LAST_NAME));
		assertEquals("1275", comps.CompRecord(0).getAsString(CompListHandler.KEY_CAPACITY));
		// The title joins the group's name and title with a space. A document without a group
		// reports the string False.
		assertEquals("A1 Road Cars", comps.CurrentGroupTitle());
		assertEquals("False", parse(comps, "<comps/>").CurrentGroupTitle());
	}

	@Test
	public void groupListHandlerReadsGroups() throws Exception {
		GroupListHandler groups = parse(new GroupListHandler(), "<groups><group id=\"1\" name=\"A1\" title=\"Road Cars\"/>"
				+ "<group id=\"2\" name=\"B3\" title=\"Sports Libre\"/></groups>");
		assertEquals(2, groups.TotalDownloadedGroups());
		assertEquals("2", groups.GroupRecord(1).getAsString(GroupListHandler.KEY_GROUPUID));
		assertEquals("Sports Libre", groups.GroupRecord(1).getAsString(GroupListHandler.KEY_GROUP_TITLE));
	}

	@Test
	public void dbDownloadHandlerCountsEachDocumentOnItsOwn() throws Exception {
		String xml = "<eventdata><event traps=\"2\"/><timestamp polltime=\"5\" updatetime=\"5\" status=\"online\"/>"
				+ "<group id=\"1\" name=\"A1\" title=\"Road Cars\"/><comp id=\"11\" no=\"7\"/>"
				+ "<run id=\"1001\" cid=\"11\" no=\"7\" time=\"41.20\" mv=\"1\" gr=\"1\" f1=\"2.51\"/></eventdata>";
		// The same document parsed twice by one handler must still give one group, one competitor
		// and one run.
		DBDownloadHandler download = parse(parse(new DBDownloadHandler(), xml), xml);
		assertEquals(1, download.TotalDownloadedGroups());
		assertEquals(1, download.TotalDownloadedComps());
		assertEquals(1, download.TotalDownloadedRuns());
		assertEquals("2.51", download.RunRecord(0).getAsString("Trap1"));
	}

	@Test
	public void runListHandlerReadsTheHeaderRunsAndPollTime() throws Exception {
		RunListHandler runs = parse(new RunListHandler(), "<runs><polltime t=\"123\"/>"
				+ "<event a=\"x\" b=\"y\" trap1=\"60ft\" trap2=\"330ft\"/>"
				+ "<run compid=\"11\" number=\"7\" time=\"41.20\" mode=\"1\" trap1=\"2.51\" trap2=\"18.33\"/></runs>");
		// One run element yields two records. Row 0 is the header from the event element, with
		// "No." as the number, mode 2 and the trap titles but no competitor id; row 1 is the run.
		assertEquals(2, runs.TotalDownloadedRuns());
		assertEquals("No.", runs.RunRecord(0).getAsString(RunListHandler.KEY_COMPNUMBER));
		assertEquals(2, (int) runs.RunRecord(0).getAsInteger(RunListHandler.KEY_MODE));
		assertEquals("330ft", runs.RunRecord(0).getAsString("Trap2"));
		assertNull(runs.RunRecord(0).getAsString(RunListHandler.KEY_COMPID));
		assertEquals("11", runs.RunRecord(1).getAsString(RunListHandler.KEY_COMPID));
		assertEquals("18.33", runs.RunRecord(1).getAsString("Trap2"));
		// The poll time comes from the t attribute of the polltime element.
		assertEquals("123", runs.TimeStamp());
	}

	@Test
	public void myXmlHandlerReadsTheEventsOfEachDocument() throws Exception {
		// Another handler parses a different document first. The second handler's single event 201
		// shows that it holds only its own document.
		parse(new MyXMLHandler(), "<events><event id=\"101\" title=\"Castle Hill Climb\"/></events>");
		MyXMLHandler events = parse(new MyXMLHandler(), "<events><event id=\"201\" title=\"Harbour Sprint\"/></events>");
		assertEquals(1, events.TotalDownloadedEvents());
		assertEquals("201", events.EventRecord(0).getAsString(MyXMLHandler.KEY_EVENTUID));
		assertEquals("Harbour Sprint", events.EventRecord(0).getAsString(MyXMLHandler.KEY_EVENTNAME));
	}
}
