#!/bin/sh
# Starts the app on the device stand-in and plays a session of commands from the given file, or
# from standard input when none is given. See README.md for the commands.
cd "$(dirname "$0")/.." || exit 1
if [ -n "$1" ]; then session=$(realpath "$1"); else mkdir -p target; cat > target/session.txt; session=$(realpath target/session.txt); fi
exec mvn -q -B test -Dtest=Device -Dsurefire.failIfNoSpecifiedTests=false -Dsession="$session" -DtrimStackTrace=true
