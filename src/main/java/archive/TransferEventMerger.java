package archive;

public final class TransferEventMerger implements EventMerger
{	
	public TransferEventMerger(TransferProgressPanel panel)
	{
	
	}
	
	//
	// Implementation: EventMerger
	//

	@Override
	public final Sample merge(Sample e1, Sample e2)
	{
		// Two consecutive measurements combine: startTime is summed and the later endTime and rate
		// are kept. Any other pair is left unmerged.
		if (e1 instanceof Measurement && e2 instanceof Measurement)
		{
			Measurement m1 = (Measurement) e1;
			Measurement m2 = (Measurement) e2;

			return new Measurement(m1.startTime+m2.startTime, m2.endTime, m2.rate);
		}

		return null;
	}
}
