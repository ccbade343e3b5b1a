# Makes a zip as `jar cfM OUT -C DIR NAME...` would (NAME defaults to "."; folders are walked),
# but with each entry's sizes in its local header, which the app's ZipInputStream reads (jar
# leaves them out, so ZipEntry.getSize() gives -1).
# Usage: python3 stubs/zipdir.py OUT DIR [NAME...]
import os, sys, zipfile

out, top, names = sys.argv[1], sys.argv[2], sys.argv[3:] or ["."]
with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
	for name in names:
		for path in [os.path.join(top, name)] + sorted(os.path.join(d, f) for d, ds, fs in os.walk(os.path.join(top, name)) for f in ds + fs):
			arc = os.path.relpath(path, top)
			if arc != ".":
				z.write(path, arc)
