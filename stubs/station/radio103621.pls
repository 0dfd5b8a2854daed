[playlist]
NumberOfEntries=1
File1=http://127.0.0.1:8472/live/station.mp3
Title1=Radio103621 live
Length1=-1
Version=2
